/*
 * Converts AttestationResult to and from a flat JSON object by hand. It uses one String adapter
 * for the three text fields and one Boolean adapter for the five flags, both taken from the Moshi
 * passed in. Writing emits all eight keys in a fixed order. Reading accepts the keys in any order,
 * skips unknown ones, and fails with JsonDataException when a field is null or missing. Moshi
 * finds this class for the @JsonClass(generateAdapter = true) type through its name,
 * AttestationResultJsonAdapter, and its constructor that takes Moshi.
 */
package org.bralaren.android.common.interapp.identitytoken.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi JSON adapter for [AttestationResult].
 */
class AttestationResultJsonAdapter(
    moshi: Moshi
): JsonAdapter<AttestationResult>() {

    // The options block instructs the JsonReader how to deserialize the object
    private val options: JsonReader.Options = JsonReader.Options.of(
        "app_id",
        "app_version",
        "app_build",
        "app_registered",
        "app_digest_matches",
        "signing_certificate_digest_matches",
        "basic_integrity",
        "cts_profile_match"
    )

    // Instances of objects used to help with de/serialization
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "appId")

    /**
     * The same Boolean adapter is reused for all five flags, and the String adapter above for all
     * three text fields, so each field is encoded according to its type alone.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "registeredWithAAS")

    // toJson
    override fun toJson(writer: JsonWriter, value: AttestationResult?) {
        // A null AttestationResult is rejected before beginObject, so nothing partial is written
        // to the writer.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // This block describes how the object (on the kotlin side) translates to a JSON representation
        // note that all required properties are named
        writer.beginObject()
        // Keys are written in the same order as options, but fromJson below does not depend on
        // that order.
        writer.name("app_id")
        stringAdapter.toJson(writer, value.appId)

        writer.name("app_version")
        stringAdapter.toJson(writer, value.appVersion)

        writer.name("app_build")
        stringAdapter.toJson(writer, value.appBuild)

        writer.name("app_registered")
        booleanAdapter.toJson(writer, value.registeredWithAAS)

        writer.name("app_digest_matches")
        booleanAdapter.toJson(writer, value.appDigestMatches)

        writer.name("signing_certificate_digest_matches")
        booleanAdapter.toJson(writer, value.signingCertificateDigestMatches)

        writer.name("basic_integrity")
        booleanAdapter.toJson(writer, value.passedBasicIntegrityChecks)

        writer.name("cts_profile_match")
        booleanAdapter.toJson(writer, value.passedCTSProfileChecks)

        writer.endObject()

    }

    override fun fromJson(reader: JsonReader): AttestationResult {

        // These block describes how the object (on the kotlin side) is reconstructed from the JSON
        // again note that all required properties are named
        var appId: String? = null
        var appVersion: String? = null
        var appBuild: String? = null
        var registeredWithAAS: Boolean? = null
        var appDigestMatches: Boolean? = null
        var signingCertificateDigestMatches: Boolean? = null
        var passedBasicIntegrityChecks: Boolean? = null
        var passedCTSProfileChecks: Boolean? = null

        // Every field starts as null, so after the loop a null means the key never appeared; a key
        // given twice keeps its last value.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the matched key in options ("app_id" is 0,
            // "cts_profile_match" is 7) or -1 for any other key, so these branch numbers must stay
            // in step with the order of options.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws at once, with a path pointing at that value, rather
                    // than being reported later as a missing property.
                    appId = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'appId' was null at ${reader.path}")
                }

                1 -> {
                    appVersion = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'appVersion' was null at ${reader.path}")
                }

                2 -> {
                    appBuild = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'appBuild' was null at ${reader.path}")
                }

                3 -> {
                    registeredWithAAS = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'registeredWithAAS' was null at ${reader.path}"
                        )
                }

                4 -> {
                    appDigestMatches = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'appDigestMatches' was null at ${reader.path}")
                }

                5 -> {
                    signingCertificateDigestMatches = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'signingCertificateDigestMatches' was null at ${reader.path}"
                        )
                }

                6 -> {
                    passedBasicIntegrityChecks = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'passedBasicIntegrityChecks' was null at ${reader.path}"
                        )
                }

                7 -> {
                    passedCTSProfileChecks = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'passedCTSProfileChecks' was null at ${reader.path}")
                }

                -1 -> {
                    // For an unknown key, selectName has not consumed the name, so the name is
                    // skipped first and then its value. For example, "extra": [1, 2] is dropped
                    // whole and reading goes on at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }

        }

        // These checks run after endObject, so the path in their messages points past the whole
        // object rather than at one field.
        reader.endObject()

        // If the serialized json doesn't contain a required property, throw
        if(appId == null){
            // The checks run in declaration order and stop at the first failure, so only one
            // absent field is named; for {"app_id":"x"} the error names appVersion.
            throw JsonDataException("Required property 'appId' missing at ${reader.path}")
        }
        if(appVersion == null){
            throw JsonDataException("Required property 'appVersion' missing at ${reader.path}")
        }
        if(appBuild == null){
            throw JsonDataException("Required property 'appBuild' missing at ${reader.path}")
        }
        if(registeredWithAAS == null){
            throw JsonDataException("Required property 'registeredWithAAS' missing at ${reader.path}")
        }
        if(appDigestMatches == null){
            throw JsonDataException("Required property 'appDigestMatches' missing at ${reader.path}")
        }
        if(signingCertificateDigestMatches == null){
            throw JsonDataException("Required property 'signingCertificateDigestMatches' missing at ${reader.path}")
        }
        if(passedBasicIntegrityChecks == null){
            throw JsonDataException("Required property 'passedBasicIntegrityChecks' missing at ${reader.path}")
        }
        if(passedCTSProfileChecks == null){
            throw JsonDataException("Required property 'passedCTSProfileChecks' missing at ${reader.path}")
        }

        // If all required properties are present initialize the object
        return AttestationResult(
            appId = appId,
            appVersion = appVersion,
            appBuild = appBuild,
            registeredWithAAS = registeredWithAAS,
            appDigestMatches = appDigestMatches,
            signingCertificateDigestMatches = signingCertificateDigestMatches,
            passedBasicIntegrityChecks = passedBasicIntegrityChecks,
            passedCTSProfileChecks = passedCTSProfileChecks
        )
    }

    /**
     * Returns a fixed label that names the adapted type instead of the default object identity
     * string.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(AttestationResult)"
    }

}
