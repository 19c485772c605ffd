/*
 * Converts RemoteConfig to and from a JSON object keyed by its property names. Reading walks the
 * object once and matches each key by index against a fixed options list. Each value goes into a
 * local variable that starts as null, so absent keys stay null and unknown keys are skipped.
 * Writing emits all eight keys in a fixed order, nulls included.
 */
package org.bralaren.android.phr.data.remoteconfig

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.bralaren.android.phr.data.SemanticVersion
import org.bralaren.android.phr.data.mhealth.shims.ihealth.IHealthShim

class RemoteConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RemoteConfig>() {
    /**
     * The positions here must match the branches in fromJson: index 0 is minAppVersion and index 7
     * is samsungCertConfig.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "minAppVersion",
        "minSdkVersion",
        "ntpServerHostPool",
        "fallbackNtpServerHostPool",
        "ntpServerRetryCount",
        "isInterappSharingDisabled",
        "additionalConfig",
        "samsungCertConfig"
    )
    /**
     * This adapter is looked up once from the supplied Moshi, so the SemanticVersion adapter
     * registered there decides the version format. The name argument only labels Moshi's error
     * messages.
     */
    private val nullableSemanticVersionAdapter = moshi.adapter<SemanticVersion>(SemanticVersion::class.java, setOf<Annotation>(), "minAppVersion")
    private val nullableStringAdapter = moshi.adapter<String>(String::class.java, setOf<Annotation>(), "ntpServerHostPool")
    /**
     * javaObjectType asks for the boxed Integer type, whose standard Moshi adapter accepts JSON
     * null.
     */
    private val nullableIntAdapter = moshi.adapter<Int>(Int::class.javaObjectType, setOf<Annotation>(), "ntpServerRetryCount")
    private val nullableBooleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaObjectType, setOf<Annotation>(), "isInterappSharingDisabled")

    override fun fromJson(reader: JsonReader): RemoteConfig {
        var minAppVersion: SemanticVersion? = null
        var minSdkVersion: SemanticVersion? = null
        var ntpServerHostPool: String? = null
        var fallbackNtpServerHostPool: String? = null
        var ntpServerRetryCount: Int? = null
        var isInterappSharingDisabled: Boolean? = null
        var additionalConfig: IHealthShim.IHealthAdditionalConfigValues? = null
        var samsungCertConfig: org.bralaren.android.phr.data.wallet.samsungapi.SamsungCertConfig? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched key in options, or -1 for an unlisted
            // key such as "extra".
            when (reader.selectName(options)) {
                0 -> minAppVersion = nullableSemanticVersionAdapter.fromJson(reader)
                1 -> minSdkVersion = nullableSemanticVersionAdapter.fromJson(reader)
                2 -> ntpServerHostPool = nullableStringAdapter.fromJson(reader)
                3 -> fallbackNtpServerHostPool = nullableStringAdapter.fromJson(reader)
                4 -> ntpServerRetryCount = nullableIntAdapter.fromJson(reader)
                5 -> isInterappSharingDisabled = nullableBooleanAdapter.fromJson(reader)
                6 -> additionalConfig = reader.nextAdditionalConfig()
                7 -> samsungCertConfig = reader.nextSamsungCertConfig()
                -1 -> {
                    // Both the name and the value must be consumed, or the next read would take
                    // the unknown value for a key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that appears twice keeps its last value. Every argument is passed explicitly, so
        // RemoteConfig's default values are never used.
        return RemoteConfig(
            minAppVersion = minAppVersion,
            minSdkVersion = minSdkVersion,
            ntpServerHostPool = ntpServerHostPool,
            fallbackNtpServerHostPool = fallbackNtpServerHostPool,
            ntpServerRetryCount = ntpServerRetryCount,
            isInterappSharingDisabled = isInterappSharingDisabled,
            additionalConfig = additionalConfig,
            samsungCertConfig = samsungCertConfig
        )
    }

    override fun toJson(writer: JsonWriter, value_: RemoteConfig?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("minAppVersion")
        nullableSemanticVersionAdapter.toJson(writer, value_.minAppVersion)
        writer.name("minSdkVersion")
        nullableSemanticVersionAdapter.toJson(writer, value_.minSdkVersion)
        writer.name("ntpServerHostPool")
        nullableStringAdapter.toJson(writer, value_.ntpServerHostPool)
        writer.name("fallbackNtpServerHostPool")
        nullableStringAdapter.toJson(writer, value_.fallbackNtpServerHostPool)
        writer.name("ntpServerRetryCount")
        nullableIntAdapter.toJson(writer, value_.ntpServerRetryCount)
        writer.name("isInterappSharingDisabled")
        nullableBooleanAdapter.toJson(writer, value_.isInterappSharingDisabled)
        // These two properties go through the extension writers defined beside RemoteConfig.
        // additionalConfig is written with kotlinx.serialization into the raw value sink, and
        // samsungCertConfig is written as a plain map.
        writer.name("additionalConfig")
        writer.additionalConfigValue(value_.additionalConfig)
        writer.name("samsungCertConfig")
        writer.samsungCertConfigValue(value_.samsungCertConfig)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(RemoteConfig)"
    }
}
