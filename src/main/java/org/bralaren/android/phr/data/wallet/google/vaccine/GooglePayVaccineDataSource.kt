/*
 * Turns a SMART Health Card credential into a Google Wallet COVID card and asks
 * GoogleWalletWrapper to save it. saveToWallet switches to the IO dispatcher and calls
 * convertToGPayPayload. That method checks support, builds VaccinePassInfo through the generator,
 * then assembles the barcode, patient details and vaccination records. Conversion failures come
 * back as AddToWalletResult.Failure instead of being thrown. The two isEnabled overloads let
 * callers check wallet availability and the credential's shape beforehand. All date text goes
 * through one formatter that is cached in the companion object.
 */
package org.bralaren.android.phr.data.wallet.google.vaccine

import android.app.Activity
import android.content.Context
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
import org.bralaren.android.phr.data.wallet.ExternalWalletException
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayload
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadBarcode
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadCOVIDCardObject
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadLogo
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadLogoSourceUri
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadPatientDetails
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadVaccinationDetails
import org.bralaren.android.phr.data.wallet.google.GoogleWalletCardPayloadVaccinationRecord
import org.bralaren.android.phr.data.wallet.google.GoogleWalletResponse
import org.bralaren.android.phr.data.wallet.google.GoogleWalletSaveCardRequest
import org.bralaren.android.phr.data.wallet.google.GoogleWalletWrapper
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.bralaren.android.phr.data.wallet.PatientName
import org.bralaren.android.phr.data.wallet.ShcException
import org.bralaren.android.phr.data.wallet.VaccinePassGenerator
import org.bralaren.android.phr.data.wallet.VaccinePassInfo
import timber.log.Timber

/**
 * googlePayIssuerId is used both as the card's issuer and as the prefix of every card object id.
 */
class GooglePayVaccineDataSource(
    private val googlePayIssuerId: String,
    private val googlePayWrapper: GoogleWalletWrapper,
    private val generator: VaccinePassGenerator,
    private val fhirContextFactory: FHIRContextFactory,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    @Throws(
        ExternalWalletException.InvalidName::class,
        ExternalWalletException.NoQRCode::class,
        ExternalWalletException.NotSupported::class,
        ExternalWalletException.VCProcessingError::class
    )
    /**
     * The support check runs before generatePassInfo, so unsupported credentials never reach pass
     * generation. Only ShcException is wrapped as VCProcessingError; any other exception from the
     * generator propagates unchanged.
     */
    private suspend fun convertToGPayPayload(
        context: Context,
        identifier: Identifier<EncryptedVerifiableCredential>,
        credential: SMARTHealthCardVerifiableCredential,
        vaccineRepository: VaccineRepository
    ): GoogleWalletCardPayload {
        if (!generator.isSupported(credential, fhirContextFactory)) {
            throw ExternalWalletException.NotSupported("VC not supported")
        }

        val passInfo = try {
            generator.generatePassInfo(context, credential, fhirContextFactory, vaccineRepository)
        } catch (e: ShcException) {
            throw ExternalWalletException.VCProcessingError(
                "An exception occurred while processing the VC",
                e
            )
        }

        // NoQRCode and NotSupported from here are ExternalWalletException subtypes, so
        // saveToWallet turns them into a Failure result.
        val barcode = buildBarcode(passInfo)
        // The object id joins the issuer id and the identifier's string form with a dot. For
        // example, issuer "100" and an identifier rendering as "x7" give "100.x7".
        val gPayCardObject = GoogleWalletCardPayloadCOVIDCardObject(
            googlePayIssuerId,
            "$googlePayIssuerId.$identifier",
            barcode = barcode,
            cardColorHex = "#1762E5",
            expiration = null,
            logo = GoogleWalletCardPayloadLogo(
                GoogleWalletCardPayloadLogoSourceUri(
                    "Example App",
                    "https://cdn.example/partner-logos/app_logo_square_gpay.png"
                )
            ),
            patientDetails = buildPatientDetails(context, passInfo),
            title = context.getString(R.string.vaccination_card_title),
            vaccinationDetails = buildVaccinationDetails(context, passInfo)
        )
        // The payload always holds exactly one card object.
        return GoogleWalletCardPayload(listOf(gPayCardObject))
    }

    @Throws(
        ExternalWalletException.NoQRCode::class,
        ExternalWalletException.NotSupported::class
    )
    private fun buildBarcode(passInfo: VaccinePassInfo): GoogleWalletCardPayloadBarcode {
        val qrCodes = passInfo.qrCodeSet.codes

        // Only a single QR code is accepted. Zero codes throw NoQRCode, and two or more throw
        // NotSupported, which matches the qrCodeCount == 1 check in isEnabled(credential).
        return when (qrCodes.size) {
            0 -> throw ExternalWalletException.NoQRCode("No QR code data")
            1 -> GoogleWalletCardPayloadBarcode("qrCode", value = qrCodes.first())
            else -> throw ExternalWalletException.NotSupported("More than one QR code not supported")
        }
    }

    @Throws(ExternalWalletException.InvalidName::class)
    private fun buildPatientDetails(
        context: Context,
        passInfo: VaccinePassInfo
    ): GoogleWalletCardPayloadPatientDetails {
        val patientName: PatientName = passInfo.patientName
        // The name is chosen in precedence order. Given plus family becomes "given family" joined
        // by one space; failing that, given alone, then family alone, then fullName. For example,
        // given "A", family null and fullName "A B" yields "A". If all four are null, InvalidName
        // is thrown.
        val name = when {
            patientName.givenName != null && patientName.familyName != null -> {
                "${patientName.givenName} ${patientName.familyName}"
            }
            patientName.givenName != null -> patientName.givenName
            patientName.familyName != null -> patientName.familyName
            patientName.fullName != null -> patientName.fullName
            else -> {
                throw ExternalWalletException.InvalidName("The SHC has an invalid name. This should not happen")
            }
        }
        // dob stays null when the pass has no date of birth. Otherwise it is converted with
        // toLocalDate2 and formatted with the shared pattern.
        val dob = passInfo.dateOfBirth?.let { getFormatter(context).format(it.toLocalDate()) }
        return GoogleWalletCardPayloadPatientDetails(dateOfBirth = dob, identityAssuranceLevel = null, patientName = name)
    }

    private fun buildVaccinationDetails(
        context: Context,
        passInfo: VaccinePassInfo
    ): GoogleWalletCardPayloadVaccinationDetails {
        // Produces one wallet record per vaccination record, in the same order. dateTime is
        // formatted directly with no conversion, and the unnamed positional fields are left null.
        val records = passInfo.vaccinationRecords.map {
            GoogleWalletCardPayloadVaccinationRecord(
                code = it.code,
                contactInfo = null,
                description = null,
                doseDateTime = getFormatter(context).format(it.dateTime),
                doseLabel = null,
                lotNumber = it.lotNumber,
                manufacturer = it.manufacturer,
                provider = it.provider
            )
        }
        return GoogleWalletCardPayloadVaccinationDetails(records)
    }

    /**
     * Runs the availability query on ioDispatcher. Any response other than Success counts as
     * disabled.
     */
    suspend fun isEnabled(context: Context): Boolean = withContext(ioDispatcher) {
        googlePayWrapper.isAvailable(context) is GoogleWalletResponse.Success
    }

    /**
     * Repeats the checks of convertToGPayPayload without generating the pass. An ShcException
     * while counting QR codes is logged and reported as false, and a count other than exactly one
     * also gives false.
     */
    fun isEnabled(credential: SMARTHealthCardVerifiableCredential): Boolean {
        val qrCodeCount = try {
            generator.countQrCodes(credential)
        } catch (e: ShcException) {
            Timber.e(e, "An exception occurred generating QR codes")
            return false
        }

        return generator.isSupported(credential, fhirContextFactory) && qrCodeCount == 1
    }

    suspend fun saveToWallet(
        activity: Activity,
        identifier: Identifier<EncryptedVerifiableCredential>,
        credential: SMARTHealthCardVerifiableCredential,
        vaccineRepository: VaccineRepository
    ): AddToWalletResult = withContext(ioDispatcher) {
        // The labelled return leaves only the withContext block and hands back a Failure, so
        // conversion errors never reach the caller as exceptions.
        val payload = try {
            convertToGPayPayload(activity, identifier, credential, vaccineRepository)
        } catch (e: ExternalWalletException) {
            return@withContext AddToWalletResult.Failure(e)
        }

        // iat is the current epoch time in seconds, so requests made in different
        // seconds get different values.
        val request = GoogleWalletSaveCardRequest(
            "google",
            iat = System.currentTimeMillis() / 1000,
            "savetogooglepay",
            emptyList(),
            payload = payload,
        )

        // The try is the last expression of the withContext block, so sendRequest's result is
        // returned as is on success. Any Throwable is returned as a VCProcessingError Failure
        // instead.
        try {
            googlePayWrapper.sendRequest(
                activity = activity,
                serializer = GoogleWalletSaveCardRequest.serializer(),
                request = request
            )
        } catch (t: Throwable) {
            AddToWalletResult.Failure(
                ExternalWalletException.VCProcessingError(
                    "An exception occurred adding the SHC to the wallet",
                    t
                )
            )
        }
    }

    companion object {
        // Built once from the localized date pattern and reused afterwards.
        private var formatter: DateTimeFormatter? = null

        /**
         * Builds the formatter on the first call from that context's shc_date_format string and
         * reuses it on later calls. Those later calls never read the string again, so a pattern
         * change after the first call is not picked up.
         */
        fun getFormatter(context: Context): DateTimeFormatter {
            var f = formatter
            if (f == null) {
                f = DateTimeFormatter.ofPattern(context.getString(R.string.shc_date_format))!!
                formatter = f
            }
            return f
        }
    }

}
