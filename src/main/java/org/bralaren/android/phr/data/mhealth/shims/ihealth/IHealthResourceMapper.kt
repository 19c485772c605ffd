/*
 * Turns the vendor's raw JSON records into Open mHealth data points and patient values.
 * parseResource decodes the JSON into a record type chosen by the requested data type. getValues
 * reports which extra data types one record also yields, so a blood pressure record goes through
 * toDataPoint a second time as HEART_RATE. toDataPoint then picks one of three builders by the
 * record's runtime type and the requested type. All three builders make the same header: the
 * record id, the fetch time as an ISO instant, the schema id, a modality taken from the data
 * source, and the formatted measurement time.
 */
package org.bralaren.android.phr.data.mhealth.shims.ihealth

import java.time.DateTimeException
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Date
import java.util.UUID

import kotlinx.serialization.json.Json

import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.mhealth.mapper.MHealthResourceMapper
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthBloodGlucoseDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthBloodPressureDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthHeartRateDataPoint
import org.bralaren.android.phr.data.mhealth.omh.OpenMHealthNumericAttribute
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthBloodGlucoseSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthBloodGlucoseUnit
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthBloodGlucoseValue
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthBloodPressureSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthHeaderSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthHeartRateSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthTimeframeSchema
import org.bralaren.android.phr.data.mhealth.omh.schema.TemporalRelationshipToMeal
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError
import org.bralaren.android.phr.data.mhealth.shims.ShimUtils
import org.bralaren.android.phr.util.toLocalDate

import timber.log.Timber

/**
 * Holds no state, so one instance can serve any number of records in any order.
 */
class IHealthResourceMapper : MHealthResourceMapper {

    /**
     * The value is always labelled mg/dL. The meal relation comes from dinnerSituation. The same
     * formatted timestamp fills both the body's effective time frame and the header.
     */
    private fun toBloodGlucosePoint(
        resource: IHealthIndividualBgDataPoint,
        recordId: Identifier<EncryptedFHIRRRecord>,
        fetchTime: Date,
    ): OpenMHealthBloodGlucoseDataPoint {
        val tf = formatBloodGlucoseTimeframe(resource)
        val omhSchema = OpenMHealthBloodGlucoseSchema(
            openMHealthBloodGlucoseValue = OpenMHealthBloodGlucoseValue(
                value = resource.bloodGlucose,
                unit = OpenMHealthBloodGlucoseUnit.MGDL
            ),
            temporalRelationshipToMeal = resource.dinnerSituation.toTemporalRelationshipToMeal().openMHealthName,
            effectiveTimeFrame = OpenMHealthTimeframeSchema.DateTime(tf),
        )

        // creationDateTime is the fetch time, not the measurement time; for example, a fetchTime
        // of 0 ms gives 1970-01-01T00:00:00Z. dataSource is compared case-insensitively:
        // "FromDevice" becomes SENSED, "Manual" becomes SELF_REPORTED, and any other value throws
        // ResponseValidationError, which rejects the whole record.
        return OpenMHealthBloodGlucoseDataPoint(
            header = OpenMHealthHeaderSchema(
                uuid = UUID.fromString(recordId.toString()),
                creationDateTime = Instant.ofEpochMilli(fetchTime.time).toString(),
                schemaId = omhSchema.createSchemaId(),
                modality = when (resource.dataSource.lowercase()) {
                    "fromdevice" -> OpenMHealthHeaderSchema.Modality.SENSED
                    "manual" -> OpenMHealthHeaderSchema.Modality.SELF_REPORTED
                    else -> throw MHealthShimError.ResponseValidationError()
                },
                sourceCreationDateTime = tf,
                sourceDataPointId = resource.identifier,
                dataSheets = listOf(
                    OpenMHealthHeaderSchema.DataSheet(
                        dataSheetType = "manufacturer",
                        dataSheetReference = "https://ihealthlabs.com/products"
                    )
                )

            ),
            body = omhSchema
        )

    }

    /**
     * Uses the same header rules as the glucose builder, and both systolic and diastolic are
     * labelled mmHg.
     */
    private fun toBloodPressurePoint(
        resource: IHealthIndividualBPDataPoint,
        recordId: Identifier<EncryptedFHIRRRecord>,
        fetchTime: Date,
    ): OpenMHealthBloodPressureDataPoint {
        val tf = formatBloodPressureTimeframe(resource)
        val omhSchema = OpenMHealthBloodPressureSchema(
            systolicBloodPressure = OpenMHealthNumericAttribute(resource.systolic, "mmHg"),
            diastolicBloodPressure = OpenMHealthNumericAttribute(resource.diastolic, "mmHg"),
            effectiveTimeFrame = OpenMHealthTimeframeSchema.DateTime(tf),
        )
        return OpenMHealthBloodPressureDataPoint (
            header = OpenMHealthHeaderSchema(
                uuid = UUID.fromString(recordId.toString()),
                creationDateTime = Instant.ofEpochMilli(fetchTime.time).toString(),
                schemaId = omhSchema.createSchemaId(),
                modality = when (resource.dataSource.lowercase()) {
                    "fromdevice" -> OpenMHealthHeaderSchema.Modality.SENSED
                    "manual" -> OpenMHealthHeaderSchema.Modality.SELF_REPORTED
                    else -> throw MHealthShimError.ResponseValidationError()
                },
                sourceCreationDateTime = tf,
                sourceDataPointId = resource.identifier,
                dataSheets = listOf(
                    OpenMHealthHeaderSchema.DataSheet(
                        dataSheetType = "manufacturer",
                        dataSheetReference = "https://ihealthlabs.com/products"
                    )
                )

            ),
            body = omhSchema
        )
    }

    /**
     * Reads heartRate and the time fields from the same blood pressure record that
     * toBloodPressurePoint uses, so the pressure point and the heart rate point carry an identical
     * effective time.
     */
    private fun toHeartRatePoint(
        resource: IHealthIndividualBPDataPoint,
        recordId: Identifier<EncryptedFHIRRRecord>,
        fetchTime: Date,
    ): OpenMHealthHeartRateDataPoint {
        val tf = formatBloodPressureTimeframe(resource)
        val omhSchema = OpenMHealthHeartRateSchema(
            heartRate = OpenMHealthNumericAttribute(resource.heartRate, "beats/min"),
            effectiveTimeFrame = OpenMHealthTimeframeSchema.DateTime(tf),
        )
        return OpenMHealthHeartRateDataPoint(
            header = OpenMHealthHeaderSchema(
                uuid = UUID.fromString(recordId.toString()),
                creationDateTime = Instant.ofEpochMilli(fetchTime.time).toString(),
                schemaId = omhSchema.createSchemaId(),
                modality = when (resource.dataSource.lowercase()) {
                    "fromdevice" -> OpenMHealthHeaderSchema.Modality.SENSED
                    "manual" -> OpenMHealthHeaderSchema.Modality.SELF_REPORTED
                    else -> throw MHealthShimError.ResponseValidationError()
                },
                sourceCreationDateTime = tf,
                sourceDataPointId = resource.identifier,
                dataSheets = listOf(
                    OpenMHealthHeaderSchema.DataSheet(
                        dataSheetType = "manufacturer",
                        dataSheetReference = "https://ihealthlabs.com/products"
                    )
                )

            ),
            body = omhSchema
        )

    }

    /**
     * Both record kinds keep the measurement time as a Date plus an offset string, and each kind
     * gets its own thin wrapper over formatTimestamp.
     */
    private fun formatBloodPressureTimeframe(resource: IHealthIndividualBPDataPoint): String {
        return formatTimestamp(resource.date, resource.timeZone)

    }

    private fun formatBloodGlucoseTimeframe(resource: IHealthIndividualBgDataPoint): String {
        return formatTimestamp(resource.date, resource.timeZone)

    }

    /**
     * Renders the absolute instant in the record's own offset, so only the shown offset changes,
     * never the moment itself. timezone must be a ZoneOffset id such as "+05:30" or "Z". An
     * unparseable value falls back to UTC instead of failing, which differs from parseZoneOffset.
     */
    private fun formatTimestamp(date: Date, timezone: String): String {

        val zoneOffset = try {
            ZoneOffset.of(timezone)
        } catch (e: DateTimeException) {
            Timber.e(e, "Exception parsing TZ offset: $timezone")
            ZoneOffset.UTC
        }

        // A ZoneOffset is already a ZoneId, so this yields the same fixed offset with no
        // daylight-saving rules.
        val zoneId = ZoneId.from(zoneOffset)

        return ShimUtils.formatDateTime(date, zoneId)

    }

    /**
     * Matches the vendor's meal labels exactly, and case matters. Any other string, including an
     * empty one, maps to UNKNOWN instead of throwing.
     */
    private fun String.toTemporalRelationshipToMeal(): TemporalRelationshipToMeal {
        return when (this) {
            "At_midnight" -> TemporalRelationshipToMeal.TWO_HOURS_POSTPRANDIAL
            "Before_breakfast" -> TemporalRelationshipToMeal.BEFORE_BREAKFAST
            "After_breakfast" -> TemporalRelationshipToMeal.AFTER_BREAKFAST
            "Before_lunch" -> TemporalRelationshipToMeal.BEFORE_LUNCH
            "After_lunch" -> TemporalRelationshipToMeal.AFTER_LUNCH
            "Before_dinner" -> TemporalRelationshipToMeal.BEFORE_DINNER
            "After_dinner" -> TemporalRelationshipToMeal.AFTER_DINNER
            else -> {
                Timber.d("IHealth showing new relationshipt to meal: $this")
                TemporalRelationshipToMeal.UNKNOWN
            }
        }
    }

    /**
     * Accepts only IHealthIndividualUserDetails and throws UnsupportedResourceType for every other
     * record type.
     */
    override fun toPatientResourceValues(resource: BaseMHealthIndividualResource): PatientResourceValues {

        return if (resource is IHealthIndividualUserDetails) {

            val dob = if (resource.nickName.isNotEmpty()) { // Values stay empty when the name is empty
                // dateOfBirth is in epoch seconds and is widened to Long before multiplying, so
                // the millisecond value does not overflow Int; for example, 631152000 becomes
                // 631152000000 ms.
                Date(resource.dateOfBirth.toLong() * 1000L).toLocalDate()
            } else {
                null
            }

            PatientResourceValues(
                name = resource.nickName,
                dob = dob,
            )

        } else {
            throw MHealthShimError.UnsupportedResourceType()
        }
    }

    companion object {
        /**
         * Used only by toDate. A purely numeric string gets a leading plus only when it is
         * unsigned and not negative; for example, "0800" parses to 800 and becomes "+0800", which
         * is +08:00, and "0000" becomes "+0000".
         * "-0500" is negative and stays as it is. A non-numeric string such as "+08:00" gives null
         * from toLongOrNull and passes through unchanged.
         */
        private fun parseZoneOffset(timezone: String): ZoneOffset {
            /**
             * A positive or zero numeric offset may come without its leading `+`; add it before parsing.
             */
            val updatedTimezone = timezone.toLongOrNull()?.let {
                if (it >= 0 && !timezone.contains("+") && !timezone.startsWith("-")) {
                    "+$timezone"
                } else {
                    timezone
                }
            } ?: timezone

            // Unlike formatTimestamp, a bad offset here throws ResponseValidationError instead of
            // defaulting to UTC.
            return try {
                ZoneOffset.of(updatedTimezone)
            } catch (e: DateTimeException) {
                Timber.e(e, "Unable to parse zone offset of IHealth datapoint: $updatedTimezone")
                throw MHealthShimError.ResponseValidationError("Invalid timezone value")
            }

        }

        /**
         * Treats measurementDate as epoch seconds whose UTC wall-clock reading is really local
         * time at the given offset, and shifts it to the true instant. For example, 3600 with
         * "+0100" reads as 01:00 local at +01:00, which is 00:00 UTC, so the result is Date(0).
         */
        fun toDate(measurementDate: Int, timezone: String): Date {
            val offset = parseZoneOffset(timezone)

            return Date(
                OffsetDateTime
                    .ofInstant(Instant.ofEpochSecond(measurementDate.toLong()), ZoneOffset.UTC)
                    .withOffsetSameLocal(offset)
                    .toInstant()
                    .toEpochMilli()
            )
        }
    }

    /**
     * A new Json instance is built on every call. ignoreUnknownKeys lets the JSON carry fields
     * that the record classes do not declare. BLOOD_PRESSURE and HEART_RATE decode to the same
     * record type. The when has no else branch, so adding an MHealthDataType value stops
     * compilation until that value is handled here.
     */
    override fun parseResource(json: String, mHealthDataType: MHealthDataType): BaseMHealthIndividualResource = Json {
        ignoreUnknownKeys = true
    }.run {
        when (mHealthDataType) {
            MHealthDataType.BLOOD_PRESSURE,
            MHealthDataType.HEART_RATE -> decodeFromString<IHealthIndividualBPDataPoint>(json)
            MHealthDataType.BLOOD_GLUCOSE -> decodeFromString<IHealthIndividualBgDataPoint>(json)
            MHealthDataType.PATIENT_DETAILS -> decodeFromString<IHealthIndividualUserDetails>(json)
        }
    }

    /**
     * The answer depends only on the requested type and never on the record's contents: only
     * BLOOD_PRESSURE also yields HEART_RATE, and every other type yields nothing extra.
     */
    override fun getValues(
        resource: BaseMHealthIndividualResource,
        mHealthDataType: MHealthDataType
    ): Set<MHealthDataType> = when (mHealthDataType) {
        MHealthDataType.BLOOD_GLUCOSE -> setOf()
        MHealthDataType.BLOOD_PRESSURE -> setOf(MHealthDataType.HEART_RATE)
        MHealthDataType.PATIENT_DETAILS,
        MHealthDataType.HEART_RATE -> setOf()
    }

    /**
     * The record's runtime type and mHealthDataType must agree. For example, a glucose record
     * requested as HEART_RATE throws UnsupportedResourceType, and so does a user details record of
     * any requested type.
     */
    override fun toDataPoint(
        resource: BaseMHealthIndividualResource,
        mHealthDataType: MHealthDataType,
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>,
        provider: DataProvider,
        fetchTime: Date
    ): OpenMHealthDataPoint = when (resource) {

        is IHealthIndividualBPDataPoint -> {
            when (mHealthDataType) {
                MHealthDataType.BLOOD_PRESSURE -> toBloodPressurePoint(resource, recordId, fetchTime)
                MHealthDataType.HEART_RATE -> toHeartRatePoint(resource, recordId, fetchTime)
                    else -> throw MHealthShimError.UnsupportedResourceType()
            }
        }

        is IHealthIndividualBgDataPoint -> {
            when (mHealthDataType) {
                MHealthDataType.BLOOD_GLUCOSE -> toBloodGlucosePoint(resource, recordId, fetchTime)
                else -> throw MHealthShimError.UnsupportedResourceType()
            }
        }

        else -> throw MHealthShimError.UnsupportedResourceType()
    }
}
