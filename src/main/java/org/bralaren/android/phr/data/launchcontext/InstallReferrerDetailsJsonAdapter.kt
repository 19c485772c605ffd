/*
 * Converts InstallReferrerDetails to and from a JSON object with four named fields. Reading
 * matches each key against a fixed name list and collects values into nullable locals, then
 * checks, after the object closes, that every field was seen. Writing always emits all four
 * fields. Each value goes through a Moshi adapter built once in the constructor.
 */
package org.bralaren.android.phr.data.launchcontext

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class InstallReferrerDetailsJsonAdapter(moshi: Moshi) : JsonAdapter<InstallReferrerDetails>() {

    /**
     * This order sets the indices that selectName returns: 0 referrerUrl, 1
     * googlePlayInstantParam, 2 installBeginTimestampSeconds, 3 referrerClickTimestampSeconds. The
     * when branches in fromJson depend on it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "referrerUrl",
            "googlePlayInstantParam",
            "installBeginTimestampSeconds",
            "referrerClickTimestampSeconds"
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "referrerUrl"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(), "googlePlayInstantParam"
    )

    /**
     * One adapter serves both timestamp fields, since both are Long.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java,
        emptySet(), "installBeginTimestampSeconds"
    )

    /**
     * A null local means the field has not been seen yet. A key repeated in the input simply
     * overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): InstallReferrerDetails {
        var referrerUrl: String? = null
        var googlePlayInstantParam: Boolean? = null
        var installBeginTimestampSeconds: Long? = null
        var referrerClickTimestampSeconds: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for this or any other field ends parsing with JsonDataException,
                    // so null never reaches the constructor.
                    referrerUrl = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'referrerUrl' was null at ${reader.path}")
                }
                1 -> {
                    googlePlayInstantParam = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'googlePlayInstantParam' was null at ${reader.path}")
                }
                2 -> {
                    installBeginTimestampSeconds = longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'installBeginTimestampSeconds' was null at ${reader.path}")
                }
                3 -> {
                    referrerClickTimestampSeconds = longAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'referrerClickTimestampSeconds' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name leaves the reader at the next key, so
                    // extra fields are ignored rather than breaking the loop.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, so a caller reading an enclosing array or object continues
        // from the right token.
        reader.endObject()

        // Key order in the input does not matter, but all four keys must appear. For example,
        // {"referrerUrl":"u","googlePlayInstantParam":true,"installBeginTimestampSeconds":10}
        // leaves referrerClickTimestampSeconds null, so parsing stops here with a
        // JsonDataException naming that property.
        return InstallReferrerDetails(
            referrerUrl = referrerUrl
                ?: throw JsonDataException("Required property 'referrerUrl' missing at ${reader.path}"),
            googlePlayInstantParam = googlePlayInstantParam
                ?: throw JsonDataException("Required property 'googlePlayInstantParam' missing at ${reader.path}"),
            installBeginTimestampSeconds = installBeginTimestampSeconds
                ?: throw JsonDataException("Required property 'installBeginTimestampSeconds' missing at ${reader.path}"),
            referrerClickTimestampSeconds = referrerClickTimestampSeconds
                ?: throw JsonDataException("Required property 'referrerClickTimestampSeconds' missing at ${reader.path}")
        )
    }

    /**
     * A null value throws NullPointerException instead of writing JSON null; an adapter wrapped
     * with nullSafe() handles null before this method is reached.
     */
    override fun toJson(writer: JsonWriter, value: InstallReferrerDetails?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Fields are written in the same order as options, and since all four are always present,
        // output from toJson reads back through fromJson.
        writer.beginObject()
        writer.name("referrerUrl")
        stringAdapter.toJson(writer, value.referrerUrl)
        writer.name("googlePlayInstantParam")
        booleanAdapter.toJson(writer, value.googlePlayInstantParam)
        writer.name("installBeginTimestampSeconds")
        longAdapter.toJson(writer, value.installBeginTimestampSeconds)
        writer.name("referrerClickTimestampSeconds")
        longAdapter.toJson(writer, value.referrerClickTimestampSeconds)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(InstallReferrerDetails)"
    }

}
