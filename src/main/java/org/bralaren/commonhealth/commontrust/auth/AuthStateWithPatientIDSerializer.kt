/*
 * Converts AuthStateWithPatientID to and from a two-element structure for kotlinx.serialization.
 * The AppAuth AuthState becomes its JSON string, which is then Base64-encoded. The patient ID is
 * written as a plain string. Serialize and deserialize must use the same indices, 0 and 1, that
 * the descriptor declares.
 */
package org.bralaren.commonhealth.commontrust.auth

import android.util.Base64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import net.openid.appauth.AuthState

object AuthStateWithPatientIDSerializer : KSerializer<AuthStateWithPatientID> {
    override val descriptor = buildClassSerialDescriptor("AuthStateWithPatientID") {
        element<String>("authState")
        element<String>("patientId")
    }

    override fun deserialize(decoder: Decoder): AuthStateWithPatientID {
        return decoder.decodeStructure(descriptor) {
            var authState: AuthState? = null
            var patientId: String? = null
            while (true) {
                // Elements may arrive in any order, so the loop dispatches on each index until
                // DECODE_DONE; any other index throws.
                when (val index = decodeElementIndex(descriptor)) {
                    // Reverses serialize: Base64-decodes the stored string, then parses the JSON
                    // back into an AuthState.
                    0 -> authState = AuthState.jsonDeserialize(
                        String(
                            Base64.decode(
                                decodeStringElement(descriptor, index),
                                Base64.DEFAULT
                            )
                        )
                    )
                    1 -> patientId = decodeStringElement(descriptor, index)
                    CompositeDecoder.DECODE_DONE -> break
                    else -> error("Unexpected index: $index")
                }
            }
            // If either element was absent, require throws IllegalArgumentException, so both
            // fields are mandatory.
            require(authState != null)
            require(patientId != null)

            AuthStateWithPatientID(
                authState = authState,
                patientId = patientId,
            )
        }
    }

    override fun serialize(encoder: Encoder, value: AuthStateWithPatientID) {
        // Base64.DEFAULT may insert line breaks into long output; decoding with the same flag
        // accepts them.
        val base64 = Base64.encodeToString(value.authState.jsonSerializeString().toByteArray(), Base64.DEFAULT)
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, base64)
            encodeStringElement(descriptor, 1, value.patientId)
        }
    }
}
