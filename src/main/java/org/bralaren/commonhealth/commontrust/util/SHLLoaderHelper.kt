/*
 * Fetches the manifest behind a decoded SMART Health Link and returns it as a SHLinkManifest. An
 * expired link returns Expired at once, with no network call. If the link's flag contains "U", the
 * manifest is fetched directly with getString, and a bare payload is wrapped as one embedded file.
 * Any other link is sent a JSON body through postJsonLogged, holding a recipient and an optional
 * passcode. Every failure is rethrown as a BarcodeScannerException subtype, chosen by the type of
 * the exception caught.
 */
package org.bralaren.commonhealth.commontrust.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

import java.util.HashMap
import kotlin.coroutines.cancellation.CancellationException

import org.json.JSONObject
import org.bralaren.android.common.http.HTTPService
import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.common.http.UserAgentService
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerException
import org.bralaren.commonhealth.commontrust.models.DecodedSMARTHealthLink

import timber.log.Timber

class SHLLoaderHelper(
    private val decodedSmartHealthLink: DecodedSMARTHealthLink
) {
    suspend fun fetchSHLinkManifest(
        userAgentService: UserAgentService,
        httpService: HTTPService,
        password: String?
    ): SHLinkManifest {
        return try {
            if (decodedSmartHealthLink.isExpired) {
                return SHLinkManifest.Expired
            }
            val url = decodedSmartHealthLink.url
            val flag = decodedSmartHealthLink.flag
            // A null flag counts as not direct, so such links take the POST path.
            val isDirect = flag?.contains("U") ?: false
            val headers = HashMap<String, String>().apply {
                put("content-type", "application/json")
                put("user-agent", userAgentService.userAgent())
            }
            Timber.d("Fetch SHLINK Manifest Url: $url")
            Timber.d("Fetch SHLINK Manifest Headers: $headers")
            // Check if the URL is direct or not
            val fetchedJsonManifest = when {
                isDirect -> {
                    httpService.getString(url, headers) { rawValue ->
                        // A bare payload without "files" is wrapped into a manifest with one embedded file
                        if (!rawValue.contains("files")) {
                            """{"files": [{"contentType": "application/smart-health-card","embedded": "$rawValue"}]}"""
                        } else {
                            rawValue
                        }
                    }
                }
                else -> {
                    val body = JSONObject()
                    body.put("recipient", "CommonHealth/1.12.1")
                    // Null and empty passwords both leave the passcode key out of the body.
                    if (!password.isNullOrEmpty()) {
                        body.put("passcode", password)
                    }
                    // The passcode is masked in the log output
                    val loggedBody = JSONObject(body.toString()).apply { if (has("passcode")) put("passcode", "***") }
                    Timber.d("Fetch SHLINK Manifest Body: $loggedBody")
                    val jsonManifest = body.toString()
                    httpService.postJsonLogged(url, jsonManifest, headers) {
                        it
                    }
                }
            }
            // Both branches yield a JSON string, which is parsed here into the Valid result.
            SHLinkManifest.Valid(Json.parseToJsonElement(fetchedJsonManifest).jsonObject)
        } catch (e: HTTPServiceException) {
            // HTTP errors are reported as a probably expired link, scanner errors as a manifest
            // fetch failure, and any other throwable except cancellation, which is rethrown as it
            // is, as a generic fetch failure, each wrapping the
            // original as its cause.
            throw BarcodeScannerException.SHLProbablyExpired("HTTPServiceException  exception occurred while fetching the SHL", e)
        } catch (e: BarcodeScannerException) {
            throw BarcodeScannerException.CannotFetchSHLManifest("BarcodeScannerException An exception occurred while fetching the SHL", e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            throw BarcodeScannerException.CannotFetchSHL("An exception occurred while fetching the SHL", e)
        }
    }

    companion object
}
