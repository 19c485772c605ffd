/*
 * Turns a scanned SMART Health Link into health card contents in two passes over a shared state
 * flow. handle decodes a URL barcode and, if a passcode is needed, moves the flow to a
 * password-required state and returns. Otherwise it fetches the manifest and publishes a
 * CompletedSHL state holding either Expired or a Valid payload. extractContents later reads that
 * CompletedSHL state and hands the manifest to SHLParser for decoding, so it can only succeed
 * after handle has published it. Fetch failures set the flow to Error before a
 * BarcodeScannerException is thrown.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink

import android.os.Build

import androidx.annotation.RequiresApi

import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.cancellation.CancellationException

import org.bralaren.android.common.http.HTTPService
import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.common.http.ServiceCallback
import org.bralaren.android.common.http.UserAgentService
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerException
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerState
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.SHLinkResult
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.ScannedBarcodeHandler
import org.bralaren.commonhealth.commontrust.models.DecodedSMARTHealthLink
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.bralaren.commonhealth.commontrust.util.SHLLoaderHelper
import org.bralaren.commonhealth.commontrust.util.SHLParser
import org.bralaren.commonhealth.commontrust.util.SHLinkManifest

import timber.log.Timber

/**
 * Callers must run on API level 26 or above.
 */
@RequiresApi(Build.VERSION_CODES.O)
class SMARTHealthLinkHandler(
    private val httpService: HTTPService,
    private val userAgentService: UserAgentService) : ScannedBarcodeHandler {

        companion object {
            /**
             * The pattern is used with contains, so the prefix may appear anywhere. For example,
             * "foo#shlink:/ab12" matches, while "shlink:/" alone does not, because at least one
             * letter or digit must follow.
             */
            private val SHL_REGEX = Regex("shlink:/[A-Za-z0-9]+")
        }

    /**
     * Only Text and URL barcodes whose content contains the shlink pattern are claimed; every
     * other barcode type is rejected.
     */
    override fun canHandle(barcode: ScannedBarcode): Boolean {
        return when (barcode) {
            is ScannedBarcode.Text -> barcode.text.contains(SHL_REGEX)
            is ScannedBarcode.URL -> barcode.url.contains(SHL_REGEX)
            else -> false
        }
    }

    @Throws(
        BarcodeScannerException.InvalidSHL::class,
        BarcodeScannerException.InvalidState::class)
    override suspend fun extractContents(state: BarcodeScannerState): List<HealthCardContents> {
        if (state !is BarcodeScannerState.CompletedSHL) {
            throw BarcodeScannerException.InvalidState("Invalid SHL State ${state::class.java.simpleName}")
        }
        val result = state.shlinkResult
        // An expired link yields a single Expired entry rather than an empty list or an exception.
        if (result == SHLinkResult.Expired) return listOf(HealthCardContents.Expired)
        val payload = (result as SHLinkResult.Valid).smartHealthLinkCompletedPayload
        return try {
            SHLParser(httpService)
                .decryptPayload(payload.manifestJsonObject, payload.decodedSmartHealthLink, payload.shlURL)
        } catch (e: Exception) {
            // Any exception from decryptPayload surfaces as InvalidSHL, with the original
            // exception kept as its cause.
            throw BarcodeScannerException.InvalidSHL(
                "Either couldn't parse or decode manifest", e)
        }
    }

    @Throws(
        BarcodeScannerException.CannotFetchSHL::class,
        BarcodeScannerException.CannotFetchSHLManifest::class,
        BarcodeScannerException.InvalidSHL::class,
        BarcodeScannerException.SHLProbablyExpired::class)
    override suspend fun handle(
        barcode: ScannedBarcode,
        stateMachineStateFlow: MutableStateFlow<BarcodeScannerState>) {

        // The previous state must be read before it is overwritten on the next line, because it is
        // the only source of a passcode the user has entered.
        val previousState = stateMachineStateFlow.value
        stateMachineStateFlow.value = BarcodeScannerState.ProcessingBarcode

        val decodedSHLinkResult = when (barcode) {
            is ScannedBarcode.URL -> SHLParser.getMetaDataFromUrl(barcode.url)
            else -> throw BarcodeScannerException.InvalidSHL("SHL get meta cannot handle barcode type")
        }
        // if decoded result is null, can't handle barcode
        decodedSHLinkResult ?: return

        // A raw "shlink:/..." string gives null here; only links starting with "http" are kept as
        // the original link.
        val originalLink = if (barcode.url.startsWith("http")) barcode.url else null

        val passcode = if (SHLParser.isPasswordProtected(decodedSHLinkResult)) {
            // On the first pass the flow is left in SHLinkPasswordRequired and the method returns.
            // handle must then run again while the flow holds SHLinkPasscodeReceived, and that
            // state's passcode is used.
            if (previousState !is BarcodeScannerState.SHLinkPasscodeReceived) {
                Timber.d("Password required flag, need to get passcode from user before proceeding")
                stateMachineStateFlow.value = BarcodeScannerState.SHLinkPasswordRequired(barcode)
                return
            }
            Timber.d("Password received, proceeding to fetch shlink manifest")
            previousState.passcode
        } else {
            ""
        }

        try {
            fetchAndProcessSHLinkManifest(
                originalLink = originalLink,
                decodedSHLinkResult,
                passcode,
                barcode.url,
                stateMachineStateFlow)
        } catch (e: BarcodeScannerException) {
            Timber.w(e, "Fetch link from ${decodedSHLinkResult} failed")
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "Fetch link from ${decodedSHLinkResult} failed")
            throw BarcodeScannerException.InvalidSHL("SHL fetch link cannot handle barcode type")
        }
    }

    @Throws(
        BarcodeScannerException.CannotFetchSHL::class,
        BarcodeScannerException.CannotFetchSHLManifest::class,
        BarcodeScannerException.SHLProbablyExpired::class)
    private suspend fun fetchAndProcessSHLinkManifest(
        originalLink: String?,
        shlink: DecodedSMARTHealthLink,
        password: String,
        shlURL: String,
        stateMachineStateFlow: MutableStateFlow<BarcodeScannerState>) {

            try {
                // A new loader is built for each fetch from the decoded link, so no loader is
                // shared between scans.
                val shlLoaderHelper = SHLLoaderHelper(shlink)
                val fetchRes = shlLoaderHelper.fetchSHLinkManifest(
                    userAgentService = userAgentService,
                    httpService = httpService,
                    password = password)

                // An expired manifest becomes CompletedSHL(Expired), which extractContents turns
                // into HealthCardContents.Expired. Otherwise the manifest JSON is wrapped with the
                // link, URL and original link for later decoding.
                stateMachineStateFlow.value =
                    if (fetchRes == SHLinkManifest.Expired)
                        BarcodeScannerState.CompletedSHL(SHLinkResult.Expired)
                    else
                        BarcodeScannerState.CompletedSHL(
                            SHLinkResult.Valid(
                                EncryptedSMARTHealthLinkCompletedPayload(
                                    (fetchRes as SHLinkManifest.Valid).manifestJsonObject,
                                    decodedSmartHealthLink = shlink,
                                    shlURL = shlURL,
                                    originalLink = originalLink
                                )
                            )
                        )
            } catch (e: ServiceCallback.ServiceCallbackError.UnsuccessfulRequest) {
                // Each catch sets Error on the flow before throwing, so observers of the state see
                // the failure as well as the caller.
                stateMachineStateFlow.value = BarcodeScannerState.Error
                Timber.e(e, "ServiceCallback.ServiceCallbackError.UnsuccessfulRequest")
                throw BarcodeScannerException.CannotFetchSHLManifest(
                    message = "ServiceCallbackError.UnsuccessfulRequest", e)
            } catch (e: BarcodeScannerException) {
                stateMachineStateFlow.value = BarcodeScannerState.Error
                Timber.e(e, "BarcodeScannerException")
                throw e
            } catch (e: HTTPServiceException) {
                stateMachineStateFlow.value = BarcodeScannerState.Error
                Timber.e(e, "HTTPServiceException")
                throw BarcodeScannerException.CannotFetchSHLManifest("HTTPServiceException", e)
            }
        }

    /**
     * Gates extractContents: only a CompletedSHL state, whether expired or valid, is routed to
     * this handler.
     */
    override fun canHandleState(state: BarcodeScannerState): Boolean {
        return state is BarcodeScannerState.CompletedSHL
    }
}
