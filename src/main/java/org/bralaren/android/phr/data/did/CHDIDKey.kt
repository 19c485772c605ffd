/*
 * A serializable form of a DID key that keeps its name, its type and its key material as a JSON
 * string; fromDidKey converts a DidKey into it.
 */
package org.bralaren.android.phr.data.did

import com.squareup.moshi.JsonClass
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidKey

@JsonClass(generateAdapter = true)
data class CHDIDKey(
    val name: String,
    val type: String,
    val keyJSON: String
) {
    companion object {
        fun fromDidKey(didKey: DidKey): CHDIDKey {
            return CHDIDKey(didKey.name, didKey.type, didKey.key.toJSONString())
        }
    }
}
