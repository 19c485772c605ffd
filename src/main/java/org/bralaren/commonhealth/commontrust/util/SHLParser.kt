/*
 * Parses SMART Health Link URLs and decrypts the health data they point to. The companion
 * functions pull the encoded segment out of a "shlink:/" URL and decode it into link metadata. An
 * instance then takes a manifest JSON and the link metadata through decryptPayload, which reads
 * the manifest and builds an AES key from the link's key. It then fetches or reads each entry's
 * JWE, decrypts it, and converts it into FHIR or verifiable-credential contents. The network is
 * reached only through the injected HTTPService, for entries that have only a location.
 */
package org.bralaren.commonhealth.commontrust.util

import android.os.Build
import androidx.annotation.RequiresApi
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.bralaren.android.common.http.HTTPService
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink.DecryptedSMARTHealthLinkCompletedPayload
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink.SMARTHealthLinkManifest
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink.SMARTHealthLinkManifestEntry
import org.bralaren.commonhealth.commontrust.models.DecodedSMARTHealthLink
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import timber.log.Timber
import java.util.Base64
import javax.crypto.spec.SecretKeySpec

@RequiresApi(Build.VERSION_CODES.O)
class SHLParser(private val httpService: HTTPService) {

    companion object {

        /**
         * Captures the run of base64url characters (ASCII letters, digits, "-" and "_") after
         * "shlink:/"; the capture stops at the first other character.
         */
        private val shlRegex = Regex("shlink:/([A-Za-z0-9_-]+)")

        /**
         * Base64url-decodes the segment, then reads the UTF-8 text as JSON into link metadata,
         * ignoring keys the model does not declare; leniently, so the numeric exp reads as text. Any decoding or parsing failure is logged and
         * turns into null instead of an exception.
         */
        fun getMetaDataFromEncodedString(encodedString: String): DecodedSMARTHealthLink? {
            try {
                val decoded = Base64.getUrlDecoder().decode(encodedString)
                val decodedStringLink = String(decoded, Charsets.UTF_8)
                val json = Json { ignoreUnknownKeys = true; isLenient = true }
                return json.decodeFromString<DecodedSMARTHealthLink>(decodedStringLink)
            } catch (e: Exception) {
                Timber.e(e, "getMetaDataFromEncodedString failed")
            }
            return null
        }

        fun getMetaDataFromUrl(url: String): DecodedSMARTHealthLink? {
            // Returns null when the URL has no shlink segment or when that segment fails to
            // decode.
            return getEncodedStringFromUrl(url)?.run { getMetaDataFromEncodedString(this) }
        }

        fun getEncodedStringFromUrl(url: String): String? {
            // Group 1 is the regex capture, so the "shlink:/" prefix is never part of the result.
            return shlRegex.find(url)?.groups?.get(1)?.value
        }
        fun isPasswordProtected(shlink: DecodedSMARTHealthLink): Boolean {
            // A null flag yields false. Any flag string containing an uppercase "P" yields true.
            return shlink.flag?.contains("P") == true

        }
    }


    /**
     * Decrypts the payload using the given AES secret key.
     *
     * @param payloadEmbedded The JWE compact string to decrypt.
     * @param secretKey The AES secret key used for decryption.
     * @return The decrypted payload as a [Payload].
     */
    private fun decrypt(payloadEmbedded: String, secretKey: SecretKeySpec): Payload {
        // Parsing fails with an exception if the string is not a compact JWE; decryptPayload turns
        // that into InvalidSHL.
        val jweObject =  JWEObject.parse(payloadEmbedded)
        // Throws if the key does not match the JWE's algorithm or the ciphertext fails
        // authentication, so the payload is read only after a successful decrypt.
        jweObject.decrypt(DirectDecrypter(secretKey))
        return jweObject.payload
    }


    /**
     * Fetches the encrypted string either directly from the embedded field or from the location
     * specified in the manifest entry.
     *
     * @param shlinkManifestEntry The entry from the manifest containing the location or embedded payload.
     * @return The encrypted string.
     * @throws SHLParserException.InvalidSHL if neither `embedded` nor `location` is present in the manifest entry.
     */
    private suspend fun fetchEncryptedString(shlinkManifestEntry: SMARTHealthLinkManifestEntry):String {
       // An embedded value wins over a location when both are present. Blank strings count as
       // absent, so a blank embedded value falls through to the location.
       return if (!shlinkManifestEntry.embedded.isNullOrBlank()){
           shlinkManifestEntry.embedded
       }else if (!shlinkManifestEntry.location.isNullOrBlank()){
           Timber.i("Attempting location fetch")
           // The identity lambda returns the response body unchanged as the JWE string.
           httpService.getString(shlinkManifestEntry.location, null) { it }
       }else {
           throw SHLParserException.InvalidSHL("No embedded or location objects in SHLINK")
       }

    }

    /**
     * Decrypts the payload and converts it into a list of [CHSHLPayload] objects.
     *
     * @param manifest The SMART Health Link Manifest containing the payload.
     * @param secretKey The AES secret key used for decryption.
     * @return A list of [CHSHLPayload] objects.
     */
    private suspend fun getPayloadList(
        manifest: SMARTHealthLinkManifest,
        secretKey: SecretKeySpec,
    ): ArrayList<CHSHLPayload> {
        // Entries are handled in manifest order, so the list keeps that order. Entries with other
        // content types add nothing.
        val payloadList: ArrayList<CHSHLPayload> = ArrayList()
        manifest.files.forEach { shlinkEntry ->
                val payload = decrypt(fetchEncryptedString(shlinkEntry), secretKey)
                when (shlinkEntry.contentType) {
                    "application/smart-health-card" -> {
                        Timber.i("getPayloadList MIME_TYPE_SMART_HEALTH_CARD")
                        payloadList.add(CHSHLPayload.VC(payload))
                    }

                    "application/fhir+json" -> {
                        Timber.i("getPayloadList MIME_TYPE_FHIR_JSON")
                        payloadList.add(CHSHLPayload.FHIR(payload))
                    }

                    else -> {
                        Timber.d("Unsupported MIME type received for SHLINK handling ${shlinkEntry.contentType}")
                    }
                }
            }
        return payloadList
    }

    /**
     * Extracts the verifiable credential from a set of JSON entries.
     *
     * @param jsonObjectEntries The set of JSON entries to search for the verifiable credential.
     * @return The verifiable credential as a string.
     * @throws SHLParserException.InvalidSHL if the verifiable credential is not found.
     */

    private fun getVerifiableCredential(jsonObjectEntries : Set<Map.Entry<String, JsonElement>>): String {
        // Only the first entry whose key is "verifiableCredential" is examined.
        jsonObjectEntries.forEach {
            if (it.key == "verifiableCredential") {
                val jsonArray = it.value.jsonArray
                // Takes only the first array element. toString gives its JSON form, quotes
                // included, so stripping them leaves the raw text: the element "abc" becomes abc.
                return jsonArray[0].toString().replace("\"", "")
            }
        }
        throw SHLParserException.InvalidSHL("Couldn't find verifiableCredential in json")
    }

    /**
     * Converts the list of [CHSHLPayload] objects into a list of [HealthCardContents].
     *
     * @param payloadList The list of [CHSHLPayload] objects to convert.
     * @param decodedSmartHealthLink The DecodedSMARTHealthLink object for which the contents are decrypted.
     * @return A list of [HealthCardContents] objects.
     */
    fun toHealthCardContents(
        payloadList: ArrayList<CHSHLPayload>,
        decodedSmartHealthLink: DecodedSMARTHealthLink,
        shlURL: String,
    ): List<HealthCardContents> {
        // The result has one item per payload, in the same order as the input list.
        return payloadList.map {
            when (it) {
                is CHSHLPayload.FHIR -> {
                    Timber.i("CHSHLPayload.FHIR")
                    // The decrypted FHIR text must be a JSON object; an array or a scalar throws
                    // here.
                    val json = Json.decodeFromString<JsonObject>(it.fhirPayload.toString())
                    HealthCardContents.FHIR(
                        DecryptedSMARTHealthLinkCompletedPayload(
                            manifestJsonObject = json,
                            decodedSmartHealthLink = decodedSmartHealthLink,
                            shlURL = shlURL
                        )
                    )
                }

                is CHSHLPayload.VC -> {
                    val jsonObject = Json.parseToJsonElement(it.vcPayload.toString()).jsonObject
                    val vcString = getVerifiableCredential(jsonObject.entries)
                    val verifiableCredential = SMARTHealthCardVerifiableCredential(vcString)
                    // The credential keeps a reference to the link it came from.
                    verifiableCredential.setDecodedLink(decodedSmartHealthLink)
                    HealthCardContents.VC(verifiableCredential)
                }
            }
        }
    }


    /**
     * Decrypts the payload and converts it into a list of [HealthCardContents].
     *
     * @param payload The JSON object containing the encrypted payload.
     * @param decodedSmartHealthLink The DecodedSMARTHealthLink object for which the payload is decrypted.
     * @return A list of [HealthCardContents] objects.
     * @throws SHLParserException.InvalidSHL if the payload cannot be parsed or decoded.
     */
    suspend fun decryptPayload(
        payload: JsonObject,
        decodedSmartHealthLink: DecodedSMARTHealthLink,
        shlURL: String,
    ): List<HealthCardContents> {
        // Every failure inside this block is rethrown as InvalidSHL with the original cause
        // attached, including network, key, and decryption errors.
        try {
            // The manifest lists entries with embedded payloads or locations to fetch them from.
            val manifest =
                Json.decodeFromString<SMARTHealthLinkManifest>(payload.toString())
            // Key used to decrypt the manifest entries.
            val keyBytes = Base64.getUrlDecoder().decode(decodedSmartHealthLink.key)
            // The key length is not checked here; it must fit the AES variant the JWE uses, or the
            // decrypt step fails.
            val secretKey = SecretKeySpec(keyBytes, "AES")
            val payloadListCH = getPayloadList(manifest, secretKey)
            return toHealthCardContents(payloadListCH, decodedSmartHealthLink, shlURL)
        } catch (e: Exception) {
            throw SHLParserException.InvalidSHL("Either couldn't parse or decode manifest", e)
        }
    }

}
