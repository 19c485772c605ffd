/*
 * One instance serves two screens. For the detail screen, load stores the application context and
 * card identifier, then refresh reads the current user's card JWS and each wallet's status and
 * publishes a State whose summary is built by buildDetail. Sharing, saving and wallet calls reuse
 * the credential from that State, so they do nothing useful before a load succeeds. For file
 * import, initialize stores only the context, loadingState tracks progress separately, readFile
 * parses a picked file, and vcNeedsInsertion checks each card against those the user already
 * holds.
 */
package org.bralaren.android.phr.ui.healthcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import io.nayuki.qrcodegen.QrCode
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.IssuerDao
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.healthcards.HealthCardsDataSourceRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.data.vaccine.VaccineRepository
import org.bralaren.android.phr.data.wallet.AddToWalletResult
import org.bralaren.android.phr.data.wallet.ExternalWalletException
import org.bralaren.android.phr.data.wallet.ExternalWalletRepository
import org.bralaren.android.phr.data.wallet.WalletIdentifier
import org.bralaren.android.phr.data.wallet.WalletStatus
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.healthcard.recorddetail.HealthCardRecord
import org.bralaren.commonhealth.commontrust.qrcodegenerator.SMARTHealthCardQRCodeGenerator
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialFile
import timber.log.Timber

/**
 * Loads one stored health card of the current user for HealthCardFragment and carries out what
 * the user does with it: delete, share, save to a file, add to a wallet.
 */
class HealthCardViewModel(
    private val userRepository: UserRepository,
    private val healthCardsDataSourceRepository: HealthCardsDataSourceRepository,
    private val issuerDao: IssuerDao,
    private val externalWalletRepository: ExternalWalletRepository,
    private val vaccineRepository: VaccineRepository,
) : ViewModel() {

    /**
     * Everything the detail screen renders. A failed load leaves every field but isLoading at its
     * default: null content and both wallet flags false.
     */
    data class State(
        val isLoading: Boolean,
        val summary: HealthCardDetail? = null,
        val credential: SMARTHealthCardVerifiableCredential? = null,
        val canAddToSamsungPay: Boolean = false,
        val samsungPayWalletAction: WalletAction? = null,
        val canAddToGooglePay: Boolean = false,
    )

    /**
     * Starts as loading so the screen shows progress before load is called.
     */
    private val state = MutableLiveData(State(isLoading = true))
    private var context: Context? = null
    private var identifier: Identifier<EncryptedVerifiableCredential>? = null

    fun state(): LiveData<State> = state

    fun vaccineRepository(): VaccineRepository = vaccineRepository

    fun load(context: Context, identifier: Identifier<EncryptedVerifiableCredential>) {
        // Keeps the application context, not the caller's, so a stored Activity is not held by a
        // longer-lived view model.
        this.context = context.applicationContext
        this.identifier = identifier
        refresh()
    }

    /** Reads the card loaded last again, with the wallets' current status. */
    fun refresh() {
        // Returns silently until load has stored a context and identifier; initialize alone sets
        // only the context.
        val context = context ?: return
        val identifier = identifier ?: return
        viewModelScope.launch {
            // Copies the previous state, so what is already shown stays on screen while the reload
            // runs.
            state.value = state.value?.copy(isLoading = true)
            state.value = try {
                // Each missing piece throws into the catch below, so no current user and no stored
                // card end the same way.
                val user = userRepository.getCurrentUser() ?: throw IllegalStateException("No current user")
                val credential = healthCardsDataSourceRepository.getVerifiableCredentialJws(user.identifier, identifier)
                    ?.let { SMARTHealthCardVerifiableCredential(it) }
                    ?: throw IllegalStateException("No health card with id $identifier")
                // Adding is offered only when a wallet reports Enabled; the first wallet also gets
                // an action derived from its status whatever that status is.
                val samsung = externalWalletRepository.getWalletStatus(context, WalletIdentifier.SAMSUNG_PAY)
                val google = externalWalletRepository.getWalletStatus(context, WalletIdentifier.GOOGLE_PAY)
                State(
                    isLoading = false,
                    summary = buildDetail(credential),
                    credential = credential,
                    canAddToSamsungPay = samsung == WalletStatus.Enabled,
                    samsungPayWalletAction = WalletAction.from(samsung),
                    canAddToGooglePay = google == WalletStatus.Enabled,
                )
            } catch (e: Exception) {
                // Any failure replaces the whole state, so a previously loaded card disappears
                // from the screen.
                Timber.w(e, "Unable to load health card")
                State(isLoading = false)
            }
        }
    }

    private suspend fun buildDetail(credential: SMARTHealthCardVerifiableCredential): HealthCardDetail {
        val payload = credential.getJWTPayload()
        // Parses the bundle's string form back into a map for HealthCardRecord to read.
        val bundle = Moshi.Builder().build().adapter(Map::class.java)
            .fromJson(payload.vc.credentialSubject.fhirBundle.toString())
        val record = HealthCardRecord.fromBundle(bundle, null, "", payload.vc.types.joinToString(", "))
        // Prefers nbf, falling back to iat; JWT times are seconds since the epoch, so they are
        // multiplied by 1000 into milliseconds for Date. Neither present gives a null date.
        val issued = (payload.nbf ?: payload.iat)?.let { Date((it * 1000).toLong()) }
        // An issuer not found in the database is still shown, as Unknown with its raw iss value.
        val issuer = issuerDao.findIssuer(payload.iss)?.let { IssuerSummary.Known(it.issuer) }
            ?: IssuerSummary.Unknown(payload.iss)
        // QR encoding is CPU work, so it runs on the Default dispatcher; each element of the list
        // becomes one QR code and one SVG, in list order.
        val qrCodes = withContext(Dispatchers.Default) {
            SMARTHealthCardQRCodeGenerator.toQRPrefixAndDataList(credential)
                .map { toSvg(SMARTHealthCardQRCodeGenerator.createQRCode(it)) }
        }
        return HealthCardDetail(
            info = HealthCardDetailInfo(
                title = record.patientName ?: "",
                lastUpdated = issued,
                issuedDate = issued?.let { DateFormat.getDateInstance().format(it) } ?: "",
                entries = record.entries.map { HealthCardEntry(it.code, it.title, it.value, it.note) },
                cardType = null,
            ),
            issuerSummary = issuer,
            qrCodes = HealthCardQrCodes(qrCodes),
        )
    }

    /** One dark square per module, on a white background with a four-module border. */
    private fun toSvg(qrCode: QrCode, border: Int = 4): String {
        // The viewBox adds the border on every side: a 21-module code with border 4 gives a 29 by
        // 29 box.
        val size = qrCode.size + border * 2
        val path = StringBuilder()
        for (y in 0 until qrCode.size) for (x in 0 until qrCode.size) {
            // Each dark module at (x, y) becomes a 1 by 1 square shifted by the border; module (0,
            // 0) with border 4 becomes M4,4h1v1h-1z.
            if (qrCode.getModule(x, y)) path.append("M${x + border},${y + border}h1v1h-1z")
        }
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 $size $size\">" +
            "<rect width=\"100%\" height=\"100%\" fill=\"#FFFFFF\"/>" +
            "<path d=\"$path\" fill=\"#000000\"/></svg>"
    }

    /**
     * Suspends in the caller's scope and returns quietly when no card is loaded or no user is
     * current.
     */
    suspend fun delete() {
        val identifier = identifier ?: return
        val user = userRepository.getCurrentUser() ?: return
        healthCardsDataSourceRepository.deleteHealthCard(user.identifier, identifier)
    }

    /**
     * The same shape readFile parses: one verifiableCredential array holding this card's JWS.
     */
    private fun fileContents(credential: SMARTHealthCardVerifiableCredential): String =
        "{\"verifiableCredential\":[\"${credential.jwt}\"]}"

    /** Shares the card as a SMART Health Card file. */
    fun shareIntent(credential: SMARTHealthCardVerifiableCredential): Intent =
        Intent(Intent.ACTION_SEND).apply {
            // The file contents travel as text in the share intent rather than as an attached
            // file.
            type = "application/smart-health-card"
            putExtra(Intent.EXTRA_TEXT, fileContents(credential))
        }

    /** Hands the card's QR payload to an app that opens SMART Health Cards. */
    fun appShareIntent(credential: SMARTHealthCardVerifiableCredential): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(SMARTHealthCardQRCodeGenerator().toPayloads(credential).first()))

    /**
     * Returns without writing if nothing is loaded yet or the uri is null.
     */
    fun saveToFile(context: Context, uri: Uri?) {
        val state = state.value ?: return
        val credential = state.credential ?: return
        uri ?: return
        // Runs on the IO dispatcher; a failed write is only logged, and the caller is not told.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A null output stream means nothing is written and no error is logged.
                context.contentResolver.openOutputStream(uri)?.use {
                    it.write(fileContents(credential).toByteArray())
                }
            } catch (e: Exception) {
                Timber.w(e, "Unable to save health card")
            }
        }
    }

    /**
     * Uses the identifier passed in, not the one stored by load.
     */
    fun addToWallet(
        activity: Activity,
        identifier: Identifier<EncryptedVerifiableCredential>,
        credential: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository,
        onResult: (AddToWalletResult) -> Unit,
    ) = addToWallet(WalletIdentifier.SAMSUNG_PAY, activity, identifier, credential, issuerSummary, vaccineRepository, onResult)

    fun addToGoogleWallet(
        activity: Activity,
        identifier: Identifier<EncryptedVerifiableCredential>,
        credential: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository,
        onResult: (AddToWalletResult) -> Unit,
    ) = addToWallet(WalletIdentifier.GOOGLE_PAY, activity, identifier, credential, issuerSummary, vaccineRepository, onResult)

    private fun addToWallet(
        wallet: WalletIdentifier,
        activity: Activity,
        identifier: Identifier<EncryptedVerifiableCredential>,
        credential: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository,
        onResult: (AddToWalletResult) -> Unit,
    ) {
        viewModelScope.launch {
            // Only ExternalWalletException becomes a Failure result; onResult then runs on the
            // main thread, as viewModelScope launches there.
            val result = try {
                externalWalletRepository.addVaccineCard(activity, wallet, identifier, credential, issuerSummary, vaccineRepository)
            } catch (e: ExternalWalletException) {
                AddToWalletResult.Failure(e)
            }
            onResult(result)
        }
    }

    // --- Import of .smart-health-card files (UploadHealthCardFragment) ---

    /** Whether a file import is running. */
    data class LoadingState(val isLoading: Boolean)

    /** A picked file: its display name and the compact JWS of each card it holds. */
    data class HealthCardFile(val displayName: String?, val credentials: List<String>)

    /**
     * Kept apart from State so the import screen's spinner does not depend on a card being loaded;
     * only prepareImport and clearLoading change it.
     */
    private val mutableLoadingState = MutableLiveData(LoadingState(false))
    val loadingState: LiveData<LoadingState> = mutableLoadingState

    /**
     * Sets only the context, so refresh still returns early until load supplies an identifier.
     */
    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    fun prepareImport() {
        mutableLoadingState.value = LoadingState(true)
    }

    fun clearLoading() {
        mutableLoadingState.value = LoadingState(false)
    }

    /** The name under which a user's profile is shown. */
    fun profileProvider(): (User) -> String = { user ->
        user.displayName ?: listOfNotNull(user.givenName, user.familyName).joinToString(" ")
    }

    /** Reads a .smart-health-card file: {"verifiableCredential": [JWS, ...]}. */
    suspend fun readFile(context: Context, uri: Uri): HealthCardFile = withContext(Dispatchers.IO) {
        // The name comes from the first row of the provider's query; no row, or no cursor, gives a
        // null name.
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        // A uri whose stream cannot be opened fails with IllegalArgumentException rather than a
        // null result.
        val text = context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
            ?: throw IllegalArgumentException("Unable to open file $uri")
        // A file that is the JSON literal null parses to null and fails here; malformed JSON
        // throws from Moshi instead.
        val file = Moshi.Builder().build().adapter(VerifiableCredentialFile::class.java).fromJson(text)
            ?: throw IllegalArgumentException("Not a health card file: $uri")
        HealthCardFile(name, file.verifiableCredential)
    }

    /** False when the current user already holds this card. */
    suspend fun vcNeedsInsertion(credential: SMARTHealthCardVerifiableCredential): Boolean {
        // With no current user it reports that the card must be inserted.
        val user = userRepository.getCurrentUser() ?: return true
        // Reads each stored card's JWS one at a time and stops at the first exact match; an empty
        // list of stored cards gives true.
        return healthCardsDataSourceRepository.getHealthCardIds(user.identifier).none {
            healthCardsDataSourceRepository.getVerifiableCredentialJws(user.identifier, it) == credential.jwt
        }
    }

    /**
     * Offered to the file picker, since health card files may be labelled as any of these three
     * types.
     */
    companion object {
        /** Health card files are JSON; pickers label .smart-health-card files in several ways. */
        fun supportedMimeTypes(): Array<String> =
            arrayOf("application/smart-health-card", "application/json", "application/octet-stream")
    }
}
