/*
 * Bundles one parsed individual resource with the data type, provider, user and fetch time it
 * arrived with, so later mapping steps receive all of that context as a single immutable value.
 */
package org.bralaren.android.phr.data.mhealth.fetch

import java.util.Date
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource

data class MHealthIndividualAPIFetchResult(
    val record: BaseMHealthIndividualResource,
    val dataType: MHealthDataType,
    val providerId: Identifier<DataProvider>,
    val userIdentifier: Identifier<User>,
    val fetchTime: Date
)
