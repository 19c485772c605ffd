/*
 * Declares a two-step storage contract for mHealth resources. insertResource turns one fetched
 * resource, with its data type, fetch time, provider and user, into a list of insertion plans.
 * insertPlans then carries those plans out against a read data group state and returns encrypted
 * records with proxies.
 */
package org.bralaren.android.phr.data.mhealth.datastore

import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecordWithProxies
import java.util.Date

interface MHealthDataStoreRepository {

    /**
     * A plan takes one of three forms: no insertion, one readable encrypted record with proxies,
     * or unreadable entries held as a list of Any?.
     */
    sealed class InsertionPlan {
        object InsertionNotNeeded: InsertionPlan()
        data class Readable(val encryptedMHealthRecordsWithProxies: EncryptedMHealthRecordWithProxies) : InsertionPlan()
        data class Unreadable(
            val encryptedUnreadableMHealthRecordsWithProxies: List<Any?>
        ) : InsertionPlan()
    }

    suspend fun insertResource(
        resource: BaseMHealthIndividualResource,
        mHealthDataType: MHealthDataType,
        fetchedTime: Date,
        provider: DataProvider,
        userIdentifier: Identifier<User>): List<InsertionPlan>

    suspend fun insertPlans(
        insertionPlans: List<InsertionPlan>,
        readDataGroupState: ReadDataGroupState
    ): List<EncryptedMHealthRecordWithProxies>
}
