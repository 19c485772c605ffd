/*
 * Implements the external-wallet contract for Google Wallet. Health-card saves and the
 * save-eligibility check go to the vaccine data source, while SHL cards are handled here. An SHL
 * save builds a JSON object through GoogleSHLPayloadFactory, wraps it in a save request that
 * carries the service ID and a timestamp in seconds, and passes it to the wrapper on the IO
 * dispatcher. Wallet status and availability both come from the wrapper's isAvailable response,
 * where only Success counts as enabled. Failures from payload building or sending are returned as
 * AddToWalletResult.Failure rather than thrown.
 */
package org.bralaren.android.phr.data.wallet.google.shl

import android.app.Activity
import android.content.Context
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.android.phr.domain.browse.IssuerSummary
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.vaccine.VaccineRepository
import org.bralaren.android.phr.data.wallet.AddToWalletResult
import org.bralaren.android.phr.data.wallet.ExternalWalletDataSource
import org.bralaren.android.phr.data.wallet.ExternalWalletException
import org.bralaren.android.phr.data.wallet.WalletStatus
import org.bralaren.android.phr.data.wallet.google.GoogleWalletResponse
import org.bralaren.android.phr.data.wallet.google.GoogleWalletSaveSHLCardRequest
import org.bralaren.android.phr.data.wallet.google.GoogleWalletWrapper
import org.bralaren.android.phr.data.wallet.google.vaccine.GooglePayVaccineDataSource
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import timber.log.Timber

/**
 * GooglePay-specific external wallet data source
 */
class GooglePayWalletDataSource(
    private val googlePayIssuerId: String,
    private val googleServiceId: String,
    private val googlePayWrapper: GoogleWalletWrapper,
    private val googlePayVaccineDataSource: GooglePayVaccineDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ExternalWalletDataSource {

    override suspend fun saveToWallet(
        activity: Activity,
        identifier: Identifier<EncryptedVerifiableCredential>,
        vc: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository
    ): AddToWalletResult {
        // The issuer summary is not passed on; the vaccine data source receives only the activity,
        // identifier, credential and repository.
        return googlePayVaccineDataSource.saveToWallet(activity, identifier, vc, vaccineRepository)
    }

    override suspend fun saveSHLToWallet(
        activity: Activity,
        shlCardSummary: SHLCardSummary,
        viewerLink: String

    ): AddToWalletResult = withContext(ioDispatcher) {

        // Build the JSON payload for the new card
        val shlPayload: JsonObject
        // Only ExternalWalletException is turned into a Failure here; any other exception raised
        // while building the payload propagates to the caller of saveSHLToWallet.
        try {
            shlPayload = GoogleSHLPayloadFactory.createPayload(
                activity,
                shlCardSummary,
                viewerLink,
                googlePayIssuerId
            )

        } catch (e: ExternalWalletException) {
            return@withContext AddToWalletResult.Failure(e)
        }

        // Wrap the generic object payload into a SaveSHLCard request
        val saveCardRequest = GoogleWalletSaveSHLCardRequest(
            googleServiceId,
            "google",
            Date().time / 1000,
            "savetowallet",
            emptyList(),
            shlPayload
        )

        // The request above stamps whole seconds, so 1_700_000_000_123 ms becomes 1_700_000_000.
        // The value sendRequest returns becomes the result of withContext and therefore of
        // saveSHLToWallet, and any Throwable it raises is wrapped as a VCProcessingError failure.
        try {
            googlePayWrapper.sendRequest(
                activity,
                GoogleWalletSaveSHLCardRequest.serializer(),
                saveCardRequest
            )
        } catch (t: Throwable) {
            return@withContext AddToWalletResult.Failure(
                ExternalWalletException.VCProcessingError(
                    "An exception occurred adding the SHC to the wallet",
                    t
                )
            )
        }
    }

    override suspend fun getWalletStatus(context: Context): WalletStatus =
        withContext(
            ioDispatcher
        ) {
            Timber.d("Getting Google Wallet status")
            // The when covers all three response types, so NotEligible and Failure both become
            // Disabled and callers cannot tell them apart.
            return@withContext when (googlePayWrapper.isAvailable(context)) {
                is GoogleWalletResponse.Success -> WalletStatus.Enabled
                is GoogleWalletResponse.NotEligible -> WalletStatus.Disabled
                is GoogleWalletResponse.Failure -> WalletStatus.Disabled
            }
        }

    /**
     * Same availability test as getWalletStatus, reduced to a Boolean that is true only for
     * Success.
     */
    private suspend fun isEnabled(context: Context): Boolean = withContext(ioDispatcher) {
        googlePayWrapper.isAvailable(context) is GoogleWalletResponse.Success
    }

    /**
     * Unlike the other methods, this runs on the caller's dispatcher and depends only on the
     * credential.
     */
    override suspend fun canSaveToWallet(vc: SMARTHealthCardVerifiableCredential): Boolean =
        googlePayVaccineDataSource.isEnabled(vc)

    companion object
}
