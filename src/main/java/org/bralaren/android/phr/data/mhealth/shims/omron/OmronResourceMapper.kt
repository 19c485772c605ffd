/*
 * Turns vendor JSON readings into Open mHealth data points for blood pressure and heart rate.
 * mapToBaseResource decodes the JSON into one response object. getValues reports that each object
 * yields both data types, and toDataPoint is then called once per type to build either a blood
 * pressure or a heart rate point from that same object. Both builders share one header layout: the
 * record id as header id, the fetch time as creation time, the reading's own date as source time,
 * and a modality taken from the device type. Patient resource mapping is not supported and always
 * throws.
 */
package org.bralaren.android.phr.data.mhealth.shims.omron

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.time.Instant
import java.util.Date
import java.util.UUID
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.mhealth.mapper.MHealthResourceMapper
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthBloodPressureDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthHeartRateDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthNumericAttribute
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthBloodPressureSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthHeaderSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthHeartRateSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthTimeframeSchema
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError

class OmronResourceMapper : MHealthResourceMapper {
    /**
     * Always throws, so callers never get patient values from this mapper.
     */
    override fun toPatientResourceValues(resource: BaseMHealthIndividualResource): PatientResourceValues =
        throw MHealthShimError.UnsupportedResourceType()

    override fun parseResource(json: String, mHealthDataType: MHealthDataType): BaseMHealthIndividualResource =
        when(mHealthDataType) {
            // Both types decode into the same response type, because a single reading carries
            // systolic, diastolic and pulse together; any other type throws before any parsing
            // happens.
            MHealthDataType.BLOOD_PRESSURE, MHealthDataType.HEART_RATE -> {
                // A new parser is built on every call; ignoreUnknownKeys lets responses with extra
                // fields decode instead of failing.
                val formatter = Json {
                    ignoreUnknownKeys = true
                }
                formatter.decodeFromString<OmronBloodPressureIndividualAPIResponse>(json)
            }
            else -> throw MHealthShimError.UnsupportedResourceType()
        }

    /**
     * Ignores both arguments and always returns both types, so each decoded reading is expanded
     * into one blood pressure point and one heart rate point.
     */
    override fun getValues(resource: BaseMHealthIndividualResource, mHealthDataType: MHealthDataType): Set<MHealthDataType> {
        return setOf(
            MHealthDataType.BLOOD_PRESSURE,
            MHealthDataType.HEART_RATE
        )
    }

    override fun toDataPoint(
        resource: BaseMHealthIndividualResource,
        mHealthDataType: MHealthDataType,
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>,
        provider: DataProvider,
        fetchTime: Date
    ): OpenMHealthDataPoint {
        // Resources decoded into any other type are rejected here, which lets the builders below
        // read the response fields directly.
        if (resource !is OmronBloodPressureIndividualAPIResponse) throw MHealthShimError.UnsupportedResourceType()

        return when(mHealthDataType) {
            MHealthDataType.BLOOD_PRESSURE ->
                toBloodPressureDataPoint(resource, recordId, fetchTime)
            MHealthDataType.HEART_RATE ->
                toHeartRateDataPoint(resource, recordId, fetchTime)
            else -> throw MHealthShimError.UnsupportedResourceType()
        }
    }

    private fun toBloodPressureDataPoint(
        resource: OmronBloodPressureIndividualAPIResponse,
        recordId: Identifier<EncryptedFHIRRRecord>,
        fetchTime: Date
    ): OpenMHealthBloodPressureDataPoint {
        // Date.time is epoch milliseconds, so Instant.ofEpochMilli(...).toString() gives an
        // ISO-8601 UTC string ending in Z, showing a fractional part only when the milliseconds
        // are non-zero.
        val values = OpenMHealthBloodPressureSchema(
            systolicBloodPressure = OpenMHealthNumericAttribute(
                value = resource.systolic,
                unit = "mmHg"
            ),
            diastolicBloodPressure = OpenMHealthNumericAttribute(
                value = resource.diastolic,
                unit = "mmHg"
            ),
            effectiveTimeFrame = OpenMHealthTimeframeSchema.DateTime(
                dateTime = Instant.ofEpochMilli(resource.date.time).toString()
            )
        )
        // The header's creationDateTime is when the data was fetched, while sourceCreationDateTime
        // and the body's time frame both use the reading's own date.
        return OpenMHealthBloodPressureDataPoint(
            header = OpenMHealthHeaderSchema(
                uuid = UUID.fromString(recordId.toString()),
                creationDateTime = Instant.ofEpochMilli(fetchTime.time).toString(),
                schemaId = values.createSchemaId(),
                modality = if (resource.deviceType.lowercase() == "manual") {
                    // deviceType is lowercased before the comparison, so MANUAL or Manual also
                    // count as self-reported; every other value is treated as sensed.
                    OpenMHealthHeaderSchema.Modality.SELF_REPORTED
                } else {
                    OpenMHealthHeaderSchema.Modality.SENSED
                },
                sourceCreationDateTime = Instant.ofEpochMilli(resource.date.time).toString(),
                sourceDataPointId = resource.identifier,
                dataSheets = listOf(OpenMHealthHeaderSchema.DataSheet(
                    dataSheetType = "manufacturer",
                    dataSheetReference = "https://www.omron-healthcare.com"
                ))
            ),
            body = values
        )
    }

    /**
     * Builds the heart rate point from the pulse fields of the same response, with a header laid
     * out exactly as in the blood pressure builder.
     */
    private fun toHeartRateDataPoint(
        resource: OmronBloodPressureIndividualAPIResponse,
        recordId: Identifier<EncryptedFHIRRRecord>,
        fetchTime: Date
    ): OpenMHealthHeartRateDataPoint {
        // Only a pulse unit of exactly bpm (the check is case-sensitive) is renamed to beats/min;
        // any other unit string is passed through unchanged.
        val values = OpenMHealthHeartRateSchema(
            heartRate = OpenMHealthNumericAttribute(
                value = resource.pulse,
                unit = if (resource.pulseUnits == "bpm") "beats/min" else resource.pulseUnits
            ),
            effectiveTimeFrame = OpenMHealthTimeframeSchema.DateTime(
                dateTime = Instant.ofEpochMilli(resource.date.time).toString()
            )
        )
        return OpenMHealthHeartRateDataPoint(
            header = OpenMHealthHeaderSchema(
                uuid = UUID.fromString(recordId.toString()),
                creationDateTime = Instant.ofEpochMilli(fetchTime.time).toString(),
                schemaId = values.createSchemaId(),
                modality = if (resource.deviceType.lowercase() == "manual") {
                    OpenMHealthHeaderSchema.Modality.SELF_REPORTED
                } else {
                    OpenMHealthHeaderSchema.Modality.SENSED
                },
                sourceCreationDateTime = Instant.ofEpochMilli(resource.date.time).toString(),
                sourceDataPointId = resource.identifier,
                dataSheets = listOf(OpenMHealthHeaderSchema.DataSheet(
                    dataSheetType = "manufacturer",
                    dataSheetReference = "https://www.omron-healthcare.com"
                ))
            ),
            body = values
        )
    }

    companion object
}
