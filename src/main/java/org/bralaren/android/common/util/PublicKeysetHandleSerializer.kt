package org.bralaren.android.common.util

import com.google.crypto.tink.JsonKeysetReader
import com.google.crypto.tink.JsonKeysetWriter
import com.google.crypto.tink.KeysetHandle
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import java.io.ByteArrayOutputStream
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object PublicKeysetHandleSerializer : KSerializer<KeysetHandle> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("PublicKeysetHandle", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): KeysetHandle {
        // The decoded string is turned into UTF-8 bytes for JsonKeysetReader, matching the UTF-8
        // decoding in serialize.
        return KeysetHandle.readNoSecret(JsonKeysetReader.withBytes(decoder.decodeString().toByteArray(Charsets.UTF_8)))
    }

    override fun serialize(encoder: Encoder, value: KeysetHandle) {
        return encoder.encodeString(
            ByteArrayOutputStream().use { outputStream ->
                value.writeNoSecret(JsonKeysetWriter.withOutputStream(outputStream))
                // The bytes are read inside use, after writeNoSecret has returned, and then use
                // closes the stream.
                outputStream.toByteArray().toString(Charsets.UTF_8)
            }
        )
    }
}
