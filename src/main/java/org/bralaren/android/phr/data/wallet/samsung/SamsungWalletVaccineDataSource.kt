/*
 * Converts SMART Health Card vaccination credentials into Samsung wallet cards and hands them to
 * an injected SamsungWalletWrapper. Status checks and SHL requests run on ioDispatcher. Saving
 * first builds a SamsungWalletCardPayload through the QR code generator, which checks support,
 * builds pass info and supplies the QR chunks; the payload is then passed to the wrapper's
 * addCard. Conversion errors surface as ExternalWalletException and become
 * AddToWalletResult.Failure. A date formatter cached in the companion object is shared by every
 * instance.
 */
package org.bralaren.android.phr.data.wallet.samsung

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.data.wallet.ShcException
import org.bralaren.android.phr.data.wallet.VaccinePassGenerator
import org.bralaren.android.phr.data.wallet.VaccinePassInfo
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.common.time.dates.toLocalDate
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.vaccine.VaccineRepository
import org.bralaren.android.phr.data.wallet.AddToWalletResult
import org.bralaren.android.phr.data.wallet.ExternalWalletDataSource
import org.bralaren.android.phr.data.wallet.ExternalWalletException
import org.bralaren.android.phr.data.wallet.WalletIdentifier
import org.bralaren.android.phr.data.wallet.WalletStatus
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import timber.log.Timber

/**
 * wrapper is internal rather than private so the isEnabledBlock extension in this module can call
 * fetchStatus on it.
 */
class SamsungWalletVaccineDataSource(
    internal val wrapper: SamsungWalletWrapper,
    private val generator: VaccinePassGenerator,
    private val fhirContextFactory: FHIRContextFactory,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
): ExternalWalletDataSource {

    val walletIdentifier: WalletIdentifier = WalletIdentifier.SAMSUNG_PAY

    /**
     * Runs the wrapper's status query on ioDispatcher and maps each response kind to one status.
     * NeedsActivation and NeedsUpdate pass their activate and update values through to the
     * WalletStatus.
     */
    override suspend fun getWalletStatus(context: Context): WalletStatus = withContext(ioDispatcher) {
        Timber.d("Getting Samsung Pay status")
        val result = wrapper.fetchStatus()
        when (result) {
            is SamsungWalletResponse.Success -> WalletStatus.Enabled
            is SamsungWalletResponse.Failure -> WalletStatus.Disabled
            is SamsungWalletResponse.NeedsActivation -> WalletStatus.NeedsActivation(result.activate)
            is SamsungWalletResponse.NeedsUpdate -> WalletStatus.NeedsUpdate(result.update)
        }
    }

    /**
     * Returns false when counting QR codes throws ShcException, when the generator
     * rejects the credential, or when it yields zero codes. Exceptions of other types from the
     * generator are not caught here.
     */
    override suspend fun canSaveToWallet(vc: SMARTHealthCardVerifiableCredential): Boolean {
        val qrCount = try {
            generator.countQrCodes(vc)
        } catch (e: ShcException) {
            Timber.e(e, "An exception occurred generating QR codes")
            return false
        }
        // qrCount is computed above, so countQRCodes runs even for credentials that isSupported
        // then rejects.
        return generator.isSupported(vc, fhirContextFactory) && qrCount > 0
    }

    override suspend fun saveToWallet(
        activity: Activity,
        identifier: Identifier<EncryptedVerifiableCredential>,
        vc: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository
    ): AddToWalletResult {
        // Only ExternalWalletException from conversion becomes a Failure here, and in that case
        // the wrapper is never called.
        val payload = try {
            convertToSPayPayload(activity, identifier, vc, issuerSummary, vaccineRepository)
        } catch (e: ExternalWalletException) {
            return AddToWalletResult.Failure(e)
        }
        // Any Throwable from addCard is wrapped in VCProcessingError, so the caller receives an
        // AddToWalletResult instead of an exception.
        return try {
            wrapper.addCard(payload)
        } catch (t: Throwable) {
            AddToWalletResult.Failure(
                ExternalWalletException.VCProcessingError(
                    "An exception occurred adding the SHC to the wallet",
                    t
                )
            )
        }
    }

    override suspend fun saveSHLToWallet(
        activity: Activity,
        shlCardSummary: SHLCardSummary,
        viewerLink: String
    ): AddToWalletResult = withContext(ioDispatcher) {
        // Always answers with a Failure carrying InitializationException; the wrapper is never
        // consulted for SHL links.
        AddToWalletResult.Failure(
            ExternalWalletException.InitializationException(
                "Samsung Wallet for SHL Through SDK is not supported"
            )
        )
    }

    @Throws(
        ExternalWalletException.InvalidName::class,
        ExternalWalletException.NoQRCode::class,
        ExternalWalletException.NotSupported::class,
        ExternalWalletException.VCProcessingError::class
    )
    /**
     * Steps run in this order: support check, issuer branding, pass info, patient and vaccination
     * sections, then the QR check. The first step that fails decides which exception the caller
     * sees.
     */
    private suspend fun convertToSPayPayload(
        context: Context,
        identifier: Identifier<EncryptedVerifiableCredential>,
        vc: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository
    ): SamsungWalletCardPayload {

        // Check if we can in theory save this VC to a wallet
        if (!generator.isSupported(vc, fhirContextFactory)) {
            throw ExternalWalletException.NotSupported("VC not supported")
        }

        // Unknown issuers produce no issuer block; only Known issuers contribute their name and
        // logo.
        val samsungPayPayload: SamsungPayCardPayloadBrandInfo? = when (issuerSummary) {
            is IssuerSummary.Unknown -> null
            is IssuerSummary.Known ->
            SamsungPayCardPayloadBrandInfo(issuerSummary.issuer.name, issuerSummary.issuer.logoUri)
        }

        // Generator failures are rewrapped as VCProcessingError so that saveToWallet's catch turns
        // them into a Failure.
        val vaccinePassInfo = try {
            generator.generatePassInfo(
                context,
                vc,
                fhirContextFactory,
                vaccineRepository
            )
        } catch (e: ShcException) {
            throw ExternalWalletException.VCProcessingError(
                "An exception occurred while processing the VC",
                e
            )
        }

        // May throw InvalidName, which propagates unchanged to saveToWallet.
        val patientInfo = buildPatientInfo(context, vaccinePassInfo)

        val vaccinationInfo = buildVaccinationEntries(context, vaccinePassInfo)

        val qrCodeChunks = vaccinePassInfo.qrCodeSet.codes

        // An empty chunk list leaves no code to scan, so the card is rejected rather than saved
        // without one.
        if (qrCodeChunks.isEmpty()) {
            throw ExternalWalletException.NoQRCode("No QR code data")
        }

        val qrCodeData = SamsungPayCardQRCodeData(
            chunks = qrCodeChunks,
            decoding = "None"
        )

        // The app's own branding is always set from the app_name string, separately from the
        // optional issuer block.
        return SamsungWalletCardPayload(
            "1.0",
            cardId = identifier.toString(),
            type = "VaccinationRecordCard",
            cardArt = "https://cdn.healthwallet.example/partner-logos/app_wallet_cardart.png",
            qrData = qrCodeData,
            expirationDate = null,
            provider = SamsungPayCardPayloadBrandInfo(
                name = context.getString(R.string.app_name),
                logo = "https://cdn.healthwallet.example/partner-logos/app_logo.png",
            ),
            issuer = samsungPayPayload,
            patient = patientInfo,
            vaccinations = vaccinationInfo
        )
    }

    @Throws(ExternalWalletException.InvalidName::class)
    private fun buildPatientInfo(
        context: Context,
        vaccinePassInfo: VaccinePassInfo
    ): SamsungPayCardPayloadPatientInfo {
        val patientName = vaccinePassInfo.patientName

        // Structured parts win: given Jane with a null family yields name(Jane, null). The free
        // text is used only when both parts are null, and it goes in the given slot.
        val name = when {
            patientName.givenName != null || patientName.familyName != null -> SamsungPayCardPayloadPatientName(
                patientName.givenName,
                patientName.familyName
            )
            patientName.fullName != null -> SamsungPayCardPayloadPatientName(patientName.fullName, null)
            else -> throw ExternalWalletException.InvalidName("The SHC has an invalid name. This should not happen")
        }
        // A missing birth date stays null instead of causing a failure.
        val birthDate = vaccinePassInfo.dateOfBirth?.let {
            getDateFormatter(context).format(it.toLocalDate())
        }

        return SamsungPayCardPayloadPatientInfo(name, birthDate)
    }

    private fun buildVaccinationEntries(
        context: Context,
        vaccinePassInfo: VaccinePassInfo
    ): List<SamsungPayCardPayloadVaccinationEntry> {
        // Produces one entry per vaccination in source order; an empty vaccination list yields an
        // empty list, not an error.
        return vaccinePassInfo.vaccinationRecords.map { vaccine ->
            val vaccineInfo = SamsungPayCardPayloadVaccinationInfo(
                manufacturer = vaccine.manufacturer,
                lot = vaccine.lotNumber,
                date = getDateFormatter(context).format(vaccine.dateTime),
            )
            val performerInfo = SamsungPayCardPayloadPerformerInfo(
                name = vaccine.provider,
            )

            SamsungPayCardPayloadVaccinationEntry(vaccineInfo, performerInfo)
        }
    }

    companion object {
        // DateTimeFormatter is thread-safe, so a single cached instance is shared.
        private var formatter: DateTimeFormatter? = null
        /**
         * The pattern comes from the string resource of the first context passed in. Later calls
         * reuse that formatter whatever context they supply.
         */
        @SuppressLint("LocalizedDateTimePattern")
        fun getDateFormatter(context: Context): DateTimeFormatter =
            formatter ?: DateTimeFormatter.ofPattern(context.getString(R.string.lang_date_format_yyyyMMdd)).also {
                formatter = it
            }
    }
}
