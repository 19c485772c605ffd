/*
 * Models the header of an Open mHealth data point for kotlinx.serialization, mapping snake_case
 * JSON keys onto Kotlin properties. The uuid goes through UUIDSerializer, schema_id and
 * external_datasheets decode as nested objects, and modality uses its own string serializer.
 * Optional fields default to null, so input may leave them out, and the date-times stay plain
 * strings that are never parsed.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.bralaren.android.common.util.UUIDSerializer

/**
 * Header as specified by the Open mHealth header schema.
 */
@Serializable
data class OpenMHealthHeaderSchema(
    @Serializable(with = UUIDSerializer::class)
    val uuid: UUID,
    @SerialName("creation_date_time")
    val creationDateTime: String,
    @SerialName("schema_id")
    val schemaId: SchemaId,
    val modality: Modality? = null,
    @SerialName("source_creation_date_time")
    val sourceCreationDateTime: String? = null,
    @SerialName("source_data_point_id")
    val sourceDataPointId: String? = null,
    @SerialName("external_datasheets")
    val dataSheets: List<DataSheet>? = null,
) {
    /**
     * All three parts are required strings, so a schema_id object missing any of them fails to
     * decode.
     */
    @Serializable
    data class SchemaId(
        val namespace: String,
        val name: String,
        val version: String,
    )

    /**
     * The custom serializer writes each constant as its rawValue rather than its Kotlin name, so
     * SELF_REPORTED appears as "self-reported".
     */
    @Serializable(with = Modality.Serializer::class)
    enum class Modality(public val rawValue: String) {
        SENSED("sensed"),
        SELF_REPORTED("self-reported");

        object Serializer: KSerializer<Modality> {
            override val descriptor: SerialDescriptor =
                PrimitiveSerialDescriptor("AcquisitionProvenanceModality", PrimitiveKind.STRING)

            override fun serialize(encoder: Encoder, value: Modality) {
                encoder.encodeString(value.rawValue)
            }

            /**
             * Matching is exact and case-sensitive, so "Sensed" or an unknown value throws and the
             * whole header fails to decode.
             */
            override fun deserialize(decoder: Decoder): Modality =
                when (val rawValue = decoder.decodeString()) {
                    SENSED.rawValue -> SENSED
                    SELF_REPORTED.rawValue -> SELF_REPORTED
                    else -> throw SerializationException("Unrecognized modality value $rawValue")
                }
        }
    }

    /**
     * Both keys are required and their values are kept as raw strings.
     */
    @Serializable
    data class DataSheet(
        @SerialName("datasheet_type")
        val dataSheetType: String,
        @SerialName("datasheet_reference")
        val dataSheetReference: String,
    )
}
