/*
 * Checks whether the wallet can be used on this device and hands a signed card payload to it
 * through a deep link. getSHLWalletStatus checks the remote config first, then calls
 * isWalletAvailable, which makes its network call through requestJson, and reports Enabled only
 * when both pass. saveSHLToWallet builds the JWT payload, puts it into an add-to-wallet link and
 * starts a view intent. Both public suspend methods run on Dispatchers.IO and call pingUrl
 * with a per-type URL before returning. The class holds no mutable state: its only inputs are the
 * companion constants and the injected repository.
 */
package org.bralaren.android.phr.data.wallet.samsung

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import org.bralaren.android.phr.data.remoteconfig.RemoteConfigRepository
import org.bralaren.android.phr.data.wallet.AddToWalletResult
import org.bralaren.android.phr.data.wallet.ExternalWalletException
import org.bralaren.android.phr.data.wallet.WalletStatus
import org.bralaren.android.phr.data.wallet.samsungapi.SamsungJwtDataGenerator
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import timber.log.Timber

public class SamsungAPIWrapper(private val remoteConfigRepository: RemoteConfigRepository) {

    /**
     * Every suspend method and nested withContext in this class uses this one dispatcher,
     * including the blocking network reads.
     */
    private val dispatcher = Dispatchers.IO

    companion object {
        // Payer
        private val payerUrl = "https://us-rd.mcsvc.samsung.com/statistics/impression/addtowlt?ep=C50C3754FEB24833B30C10B275BB6AB8;cc=GC;ii=4063269063441135936;co=4073024041994138240;cp=1288017491089625089;si=24;pg=4058691328745130560;pi=Aqz68EBXSx6Mv9jsaZxzaA;tp=4084411228128138240;li=0"

        // IPS
        private val ipsUrl = "https://us-rd.mcsvc.samsung.com/statistics/impression/addtowlt?ep=C50C3754FEB24833B30C10B275BB6AB8;cc=GC;ii=4063269063441135936;co=4073024041994138240;cp=1288017491089625089;si=24;pg=4058691328745130560;pi=Aqz68EBXSx6Mv9jsaZxzaA;tp=4088378400229138496;li=0"

        /**
         * Sent as the partnerCode request header on every requestJson call.
         */
        private val partnerCode = "4073024041994138240"

        /** The wallet API's base URL (unset: Samsung's US host); a run against the stand-in in stubs/ sets it. */
        const val SAMSUNG_WALLET_API_URL_PROPERTY = "samsung.wallet.api.url"
    }

    // IPS: tp=4088378400229138496;
    // Payer: tp=4084411228128138240;

    // cardId of IPS: 3hf6me61mos00
    // cardId of Payer card: 3hblu4paspj00



    private fun buildAvailabilityUrl(): String {
        // Only the device model varies, while the country and service type are fixed, so
        // availability is always asked for the US wallet service.
        return (System.getProperty(SAMSUNG_WALLET_API_URL_PROPERTY) ?: "https://api-us3.mpay.samsung.com") + "/wallet/cmn/v2.0/device/available?" +
                "serviceType=WALLET&" +
                "modelName=${Build.MODEL}&" +
                "countryCode=US"
    }

    /**
     * Performs a GET request with the partner code header and returns the response json.
     */
    @Throws(SamsungAPIWrapperException::class)
    private fun requestJson(urlString: String): JSONObject {
        Timber.i("urlString: " + urlString)

        try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            val response = StringBuilder()
            try {
                connection.setRequestProperty("partnerCode", partnerCode)
                connection.requestMethod = "GET"

                val responseCode = connection.responseCode
                Timber.i("responseCode: $responseCode")
                // A non-200 response is still read, from errorStream, and parsed as JSON. The caller
                // therefore gets the server's error body as a JSONObject, and an exception only if
                // that body is not valid JSON.
                val br: BufferedReader = if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader(InputStreamReader(connection.inputStream))
                } else {
                    BufferedReader(InputStreamReader(connection.errorStream))
                }

                var line: String?

                // readLine strips line breaks and the lines are appended with no separator. For
                // example, a three-line body of '{', '"available":true' and '}' becomes
                // '{"available":true}', which still parses the same.
                br.use {
                    while (br.readLine().also { line = it } != null) {
                        Timber.i(line)
                        response.append(line)
                    }
                }
            } finally {
                connection.disconnect()
            }

            return JSONObject(response.toString())
        } catch (e: IOException) {
            Timber.e(e)
            throw SamsungAPIWrapperException("something went wrong (IOException): " + e.message, e)
        } catch (e: JSONException) {
            Timber.e(e)
            throw SamsungAPIWrapperException("something went wrong, receive wrong formatted response:  " + e.message, e)
        }
    }

    /**
     * Asks the Samsung Wallet API whether the wallet is available for this device model.
     */
    @Throws(SamsungAPIWrapperException::class)
    public fun isWalletAvailable(): Boolean {
        val urlString = buildAvailabilityUrl()
        try {
            val responseJson = requestJson(urlString)
            // getString throws JSONException when a key is missing, and the catch below turns that
            // into SamsungAPIWrapperException.
            val resultCode = responseJson.getString("resultCode")
            val resultMessage = responseJson.getString("resultMessage")

            // Both fields must match exactly. Any other code or message falls through to return
            // false, even if an 'available' field is present.
            if (resultCode == "0" && resultMessage == "SUCCESS") {
                return responseJson.getBoolean("available")
            }
        } catch (e: IOException) {
            Timber.e(e)
            throw SamsungAPIWrapperException("something went wrong (IOException):  " + e.message, e)
        } catch (e: JSONException) {
            Timber.e(e)
            throw SamsungAPIWrapperException("something went wrong, receive wrong formatted response: " + e.message, e)
        }

        return false
    }

    public fun getRemoteConfigRepository(): RemoteConfigRepository = this.remoteConfigRepository

    /**
     * This method never throws. Any exception from the config fetch, the availability request or
     * the ping is logged and mapped to WalletStatus.Disabled.
     */
    public suspend fun getSHLWalletStatus(type: SHLType): WalletStatus = withContext(dispatcher) {
        try {
            // This check runs first, so no network request is made when the config does not enable
            // the feature.
            val shouldEnableWalletButton =
                SamsungJwtDataGenerator
                    .isEnabled(remoteConfigRepository.syncConfig())

            if (!shouldEnableWalletButton) {
                Timber.d("Samsung Cert Key does not exists")
                return@withContext WalletStatus.Disabled
            }

            val isAvailable = isWalletAvailable()

            // The ping runs whatever isAvailable is, so it happens on every status check that
            // passes the config gate.
            withContext(dispatcher) {
                when (type) {
                    SHLType.IPS -> pingUrl(ipsUrl)
                    SHLType.PAYER -> pingUrl(payerUrl)
                }
            }

            if (isAvailable) {
                return@withContext WalletStatus.Enabled
            }

            return@withContext WalletStatus.Disabled
        } catch(exception: Exception) {
            Timber.e(exception, "SamsungAPIWrapperException: " + exception.message)
            WalletStatus.Disabled
        }
    }

    /**
     * Builds the add-to-wallet link for the card and opens it in a viewer activity.
     */
    public suspend fun saveSHLToWallet(activity: Activity, shlCardSummary: SHLCardSummary, viewerLink: String): AddToWalletResult = withContext(dispatcher) {
        // Each SHLType maps to a fixed card id and click URL. These when expressions are
        // exhaustive over the two types, so a new type needs a branch in each.
        val shcType = shlCardSummary.type
        val cardId = when (shcType) {
            SHLType.IPS -> "3hf6me61mos00"
            SHLType.PAYER -> "3hblu4paspj00"
        }

        val clickUrl = when (shcType) {
            SHLType.IPS -> "https://us-rd.mcsvc.samsung.com/statistics/click/addtowlt?ep=C50C3754FEB24833B30C10B275BB6AB8;cc=GC;ii=4063269063441135936;co=4073024041994138240;cp=1288017491089625089;si=24;pg=4058691328745130560;pi=Aqz68EBXSx6Mv9jsaZxzaA;tp=4088378400229138496;li=0"
            SHLType.PAYER -> "https://us-rd.mcsvc.samsung.com/statistics/click/addtowlt?ep=C50C3754FEB24833B30C10B275BB6AB8;cc=GC;ii=4063269063441135936;co=4073024041994138240;cp=1288017491089625089;si=24;pg=4058691328745130560;pi=Aqz68EBXSx6Mv9jsaZxzaA;tp=4084411228128138240;li=0"
        }

        // The config is read through getRemoteConfig, whereas getSHLWalletStatus calls
        // syncConfig. This call sits outside the try below, so an exception from JWT
        // generation propagates to the caller instead of becoming a Failure.
        val cdata: String = SamsungJwtDataGenerator
            .generateJwt(activity, remoteConfigRepository.getRemoteConfig(), shlCardSummary, viewerLink)

        // The placeholders are replaced literally, cardId first and then cdata, so the JWT ends up
        // after the '#Clip?cdata=' fragment unchanged.
        val addToWalletUrl = "https://a.swallet.link/atw/v1/{cardId}#Clip?cdata={cdata}"
            .replace("{cardId}", cardId)
            .replace("{cdata}", cdata)

        withContext(dispatcher) {
            pingUrl(clickUrl)
        }

        // Success is returned even when no activity resolves the intent and nothing opens. Only an
        // exception from parsing the URI or starting the activity yields Failure, wrapped as
        // VCProcessingError.
        return@withContext try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(addToWalletUrl))
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
            AddToWalletResult.Success
        } catch (throwable: Throwable) {
            val exception = ExternalWalletException.VCProcessingError(
                "An exception occurred adding the SHC to the wallet",
                throwable
            )
            AddToWalletResult.Failure(exception)
        }
    }

    /**
     * Exceptions are logged and swallowed, so a bad URL never interrupts the status check or the
     * save flow.
     */
    private fun pingUrl(url: String) {
        try {
            // Only opens the connection object; no request is sent.
            val conn: HttpsURLConnection = URL(url).openConnection() as HttpsURLConnection
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
