/*
 * Records the result of each check run on a client application as SUCCESS, FAILURE or UNKNOWN, and
 * converts the record to and from JSON with Moshi. Every result starts as UNKNOWN, and the fields
 * are mutable so a checker can set them one at a time. allChecksPassed requires SUCCESS on every
 * field, while failureMessage lists only fields marked FAILURE. As a result, an UNKNOWN result
 * blocks success but never appears in the message.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.annotation.Keep

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class ClientApplicationValidation(
    var registeredWithClientApplicationDirectory: ValidationResult = ValidationResult.UNKNOWN,
    var signingCertificateMatch: ValidationResult = ValidationResult.UNKNOWN,
    var basicIntegrityCheck: ValidationResult = ValidationResult.UNKNOWN,
    var CTSProfileCheck: ValidationResult = ValidationResult.UNKNOWN,
    var scopeCheck: ValidationResult = ValidationResult.UNKNOWN,
    var redirectMatchCheck: ValidationResult = ValidationResult.UNKNOWN,
    var secureRedirectCheck: ValidationResult = ValidationResult.UNKNOWN,
    var clientApplicationDirectoryListingIsActive: ValidationResult = ValidationResult.UNKNOWN
) {

    /**
     * Example: seven SUCCESS results and one UNKNOWN result give false, because UNKNOWN does not
     * count as passed.
     */
    fun allChecksPassed() = registeredWithClientApplicationDirectory == ValidationResult.SUCCESS &&
            signingCertificateMatch == ValidationResult.SUCCESS &&
            basicIntegrityCheck == ValidationResult.SUCCESS &&
            CTSProfileCheck == ValidationResult.SUCCESS &&
            scopeCheck == ValidationResult.SUCCESS &&
            redirectMatchCheck == ValidationResult.SUCCESS &&
            secureRedirectCheck == ValidationResult.SUCCESS &&
            clientApplicationDirectoryListingIsActive == ValidationResult.SUCCESS

    /**
     * The message is rebuilt on each read. If no field is FAILURE, it returns only the prefix,
     * even when some checks are still UNKNOWN.
     */
    val failureMessage: String
        get() {
            // Each appended reason ends with "; ", so the finished message keeps a trailing
            // separator.
            val stringBuilder = StringBuilder("Client application validation failed: ")

            if (registeredWithClientApplicationDirectory == ValidationResult.FAILURE) {
                stringBuilder.append("The client application is not registered with CommonHealth; ")
            }
            if (signingCertificateMatch  == ValidationResult.FAILURE) {
                stringBuilder.append("The client application signing certificate digest does not match what is on record with CommonHealth; ")
            }
            if (basicIntegrityCheck == ValidationResult.FAILURE) {
                stringBuilder.append("The device has failed basic integrity checks; ")
            }
            if (CTSProfileCheck == ValidationResult.FAILURE) {
                stringBuilder.append("The device has failed CTS profile integrity checks; ")
            }
            if (scopeCheck == ValidationResult.FAILURE) {
                stringBuilder.append("The requested scope exceeds the allowed scope on record with CommonHealth; ")
            }
            if (redirectMatchCheck == ValidationResult.FAILURE) {
                stringBuilder.append("The redirect URI does not match one of the redirect URIs on record with CommonHealth; ")
            }
            if (secureRedirectCheck == ValidationResult.FAILURE) {
                stringBuilder.append("The redirect URI scheme is not HTTPS. Consider enabling Android App Links; ")
            }
            if (clientApplicationDirectoryListingIsActive == ValidationResult.FAILURE) {
                stringBuilder.append("The client application is marked as inactive by CommonHealth; ")
            }
            return stringBuilder.toString()
        }

    /**
     * With generateAdapter set to false, Moshi's built-in enum handling matches constants by name.
     * Keep stops the shrinker from renaming the constants, which would break that matching.
     */
    @JsonClass(generateAdapter = false)
    @Keep
    enum class ValidationResult {
        SUCCESS,
        FAILURE,
        /**
         * The default value for any check that has not been run yet.
         */
        UNKNOWN
    }

    companion object {

        /**
         * Builds a new Moshi instance on every call. It returns null only when the JSON is a
         * literal null, and malformed JSON makes Moshi throw. Fields missing from the JSON keep
         * their UNKNOWN defaults.
         */
        fun fromJson(jsonString: String): ClientApplicationValidation? {
            val moshi = Moshi.Builder().build()
            val adapter: JsonAdapter<ClientApplicationValidation> =
                moshi.adapter(ClientApplicationValidation::class.java)
            return adapter.fromJson(jsonString)
        }
    }

    /**
     * Writes every field under its property name, including CTSProfileCheck with its capital
     * letters, so fromJson can read the output back.
     */
    fun toJson(): String {
        val moshi = Moshi.Builder().build()
        val adapter: JsonAdapter<ClientApplicationValidation> =
            moshi.adapter(ClientApplicationValidation::class.java)
        return adapter.toJson(this)
    }
}
