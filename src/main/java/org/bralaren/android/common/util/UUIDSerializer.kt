/*
 * Lets kotlinx.serialization write a UUID as its standard string form and read it back. Decoding
 * hands the text to UUID.fromString, so malformed text throws there rather than giving null.
 */
package org.bralaren.android.common.util

import java.util.UUID

import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UUIDSerializer : kotlinx.serialization.KSerializer<UUID> {
    override val descriptor = PrimitiveSerialDescriptor("UUID", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder):UUID {
        return UUID.fromString(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: UUID) {
        return encoder.encodeString(value.toString())
    }
}
