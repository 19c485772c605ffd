/*
 * Closed set of ways to select mHealth data, so a `when` over it can be exhaustive. The cases are
 * everything, one provider's update at a date, one provider's epoch day, a read data group's
 * records, or all data of one type.
 */
package org.bralaren.android.phr.data.mhealth.models

import java.util.Date
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.dataprovider.DataProvider

sealed class BrowseMHealthDataQuery {

    object Everything : BrowseMHealthDataQuery()

    data class SpecificUpdate(
        val providerId: Identifier<DataProvider>,
        val date: Date
    ) : BrowseMHealthDataQuery()

    data class SpecificDay(
        val providerId: Identifier<DataProvider>,
        val summaryEpochDay: Long
    ) : BrowseMHealthDataQuery()

    data class AllReadDataGroupRecords(
        val readDataGroupIdentifier: Identifier<ReadDataGroup>
    ) : BrowseMHealthDataQuery()

    data class AllOfDataType(
        val dataType: MHealthDataType
    ) : BrowseMHealthDataQuery()
}
