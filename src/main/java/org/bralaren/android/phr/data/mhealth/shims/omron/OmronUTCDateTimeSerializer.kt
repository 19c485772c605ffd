/*
 * Reads and writes the vendor's timestamps, which are ISO-8601 date-times with no zone, and treats
 * them as UTC. deserialize appends Z before parsing and serialize strips it after formatting, so
 * values round-trip in the same zone-less form.
 */
package org.bralaren.android.phr.data.mhealth.shims.omron

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.time.Instant
import java.util.Date
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError

object OmronUTCDateTimeSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Date {
        val dateString = decoder.decodeString()
        // Appending Z to a string that already ends in Z would produce a double Z, so such strings
        // are rejected up front as a serialization failure.
        return if (dateString.endsWith("Z")) {
            // already carries a time zone, which is not the expected format
            throw MHealthShimError.ResponseSerializationFailure()
        } else {
            // the format OMRON uses has no time zone; treat it as UTC
            val instant = Instant.parse("${dateString}Z")
            // Instant.parse throws DateTimeParseException for any other malformed text, and that
            // exception is not wrapped.
            Date(instant.toEpochMilli())
        }
    }

    /**
     * Instant.toString always ends in Z, so dropLast(1) removes exactly that one character.
     */
    override fun serialize(encoder: Encoder, value: Date) {
        // omit the trailing "Z"
        encoder.encodeString(Instant.ofEpochMilli(value.time).toString().dropLast(1))
    }
}
