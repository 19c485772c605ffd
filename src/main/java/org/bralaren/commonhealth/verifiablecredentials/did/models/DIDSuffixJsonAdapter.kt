/*
 * Reads and writes DIDSuffix as a JSON object holding the strings delta_hash and
 * recovery_commitment. fromJson matches names through the options table, decodes both values with
 * one shared String adapter, skips unknown keys, and requires both fields to be present and
 * non-null. toJson emits the two keys in that order.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DIDSuffixJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DIDSuffix>() {
    private val options: JsonReader.Options = JsonReader.Options.of("delta_hash", "recovery_commitment")
    /**
     * Both fields are plain strings, so one adapter serves both.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "delta_hash")

    override fun fromJson(reader: JsonReader): DIDSuffix {
        var nullableDeltaHash: String? = null
        var nullableRecoveryCommitment: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null fails immediately, and a later duplicate key overwrites an
                // earlier value.
                0 -> nullableDeltaHash = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'delta_hash' was null at ${reader.path}")
                1 -> nullableRecoveryCommitment = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'recovery_commitment' was null at ${reader.path}")
                -1 -> {
                    // An unmatched name is left unread by selectName, so both the name and its
                    // value are skipped here.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key can only be detected once the closing brace is reached and every key has
        // been seen.
        return DIDSuffix(
            delta_hash = (nullableDeltaHash
                ?: throw JsonDataException("Required property 'delta_hash' missing at ${reader.path}")),
            recovery_commitment = (nullableRecoveryCommitment
                ?: throw JsonDataException(
                    "Required property 'recovery_commitment' missing at ${reader.path}"
                ))
        )
    }

    /**
     * A null suffix throws rather than writing JSON null; wrap the adapter with nullSafe() to
     * allow null.
     */
    override fun toJson(writer: JsonWriter, suffix: DIDSuffix?) {
        if (suffix == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("delta_hash")
        stringAdapter.toJson(writer, suffix.delta_hash)
        writer.name("recovery_commitment")
        stringAdapter.toJson(writer, suffix.recovery_commitment)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DIDSuffix)"
}
