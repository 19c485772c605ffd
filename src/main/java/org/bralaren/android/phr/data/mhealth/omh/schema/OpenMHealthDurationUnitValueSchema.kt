/*
 * Models a duration as a number paired with a time unit for kotlinx.serialization. The unit enum
 * has its own string serializer, so each unit is encoded as its symbol rather than its constant
 * name.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
data class OpenMHealthDurationUnitValueSchema(
    val value: Double,
    val unit: UnitType
): OpenMHealthSchema {

    /**
     * Marked transient with a default, so name, namespace and version are never written to or read
     * from the encoded form; only value and unit are serialized.
     */
    @Transient
    override val name: String = "duration-unit-value"
    @Transient
    override val namespace: String = "omh"
    @Transient
    override val version: String = "1.0"

    @Serializable(UnitType.Serializer::class)
    enum class UnitType(
        val value: String
    ) {

        PS("ps"),
        NS("ns"),
        US("us"),
        MS("ms"),
        SEC("sec"),
        MIN("min"),
        H("h"),
        D("d"),
        WK("wk"),
        /**
         * The symbol is mixed-case, but decoding still matches: "Mo" upper-cases to "MO", which is
         * this constant's name.
         */
        MO("Mo"),
        YR("yr");

        // Serializes units by their symbol; decoding matches the constant name case-insensitively.
        object Serializer : KSerializer<UnitType> {
            override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
                "OpenMHealthDurationUnitValueSchemaUnitType",
                PrimitiveKind.STRING)

            override fun deserialize(decoder: Decoder): UnitType {
                // For example, "ms" becomes "MS" and yields MS; any input whose upper-cased form
                // names no constant makes valueOf throw IllegalArgumentException.
                return UnitType.valueOf(decoder.decodeString().uppercase())
            }

            override fun serialize(encoder: Encoder, value: UnitType) {
                encoder.encodeString(value.value)
            }
        }
    }
}
