/*
 * A Moshi adapter that turns a KeysetHandle into Tink's JSON keyset text and back, carrying public
 * key material only.
 */
package org.bralaren.android.common.util

import java.io.ByteArrayOutputStream

import com.google.crypto.tink.JsonKeysetReader
import com.google.crypto.tink.JsonKeysetWriter
import com.google.crypto.tink.KeysetHandle
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class PublicKeysetHandleJsonAdapter {

    @ToJson
    fun toJson(keysetHandle: KeysetHandle): String {
        return ByteArrayOutputStream().use {
            // writeNoSecret rejects keysets that hold secret key material. The use block closes
            // the stream after its bytes are taken.
            keysetHandle.writeNoSecret(JsonKeysetWriter.withOutputStream(it))
            it.toByteArray()
        }.toString(charset = Charsets.UTF_8)
    }

    @FromJson
    fun fromJson(keysetHandleJsonString: String): KeysetHandle {
        // readNoSecret likewise rejects JSON keysets that contain secret keys.
        return KeysetHandle.readNoSecret(JsonKeysetReader.withBytes(keysetHandleJsonString.toByteArray()))
    }
}
