/*
 * Identifies one sync by user, provider and fetch time together. @Keep stops shrinking tools from
 * removing or renaming the class.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.annotation.Keep
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

@Keep
data class DataSyncEventIdentifier internal constructor(
    val userId: Identifier<User>,
    val providerId: Identifier<DataProvider>,
    val fetchedTime: Date,
)
