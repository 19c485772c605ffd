/*
 * Declares the provider-specific steps that turn raw resource JSON into app data. First the JSON
 * is parsed into a resource for a data type. The mapper can then read that resource's values, or
 * build an Open mHealth data point tagged with the user, record, provider and fetch time. It can
 * also derive patient resource values from the resource.
 */
package org.bralaren.android.phr.data.mhealth.mapper

import java.util.Date
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthDataPoint
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError

interface MHealthResourceMapper {

    fun parseResource(json: String, mHealthDataType: MHealthDataType): BaseMHealthIndividualResource

    /**
     * The further data types the same resource is stored under: a blood pressure reading carries
     * the pulse too, so it is also a heart rate record.
     */
    fun additionalDataTypes(resource: BaseMHealthIndividualResource, mHealthDataType: MHealthDataType): Set<MHealthDataType> =
        if (mHealthDataType == MHealthDataType.BLOOD_PRESSURE) setOf(MHealthDataType.HEART_RATE) else emptySet()

    fun getValues(
        resource: BaseMHealthIndividualResource,
        mHealthDataType: MHealthDataType
    ): Set<*>

    fun toDataPoint(
        resource: BaseMHealthIndividualResource,
        mHealthDataType: MHealthDataType,
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>,
        provider: DataProvider,
        fetchTime: Date
    ): OpenMHealthDataPoint

    /**
     * Declared to throw UnsupportedResourceType, so Kotlin and Java callers both know that some
     * resources cannot yield patient values and must handle that case.
     */
    @Throws(MHealthShimError.UnsupportedResourceType::class)
    fun toPatientResourceValues(resource: BaseMHealthIndividualResource): PatientResourceValues
}
