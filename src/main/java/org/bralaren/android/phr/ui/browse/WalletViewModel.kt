/*
 * Builds the wallet model off the main thread from the current user's stored health card JWSs and
 * SMART Health Link summaries, and publishes it through a LiveData that starts in the loading
 * state. The first build runs from load, and only once; refresh republishes the shown model with
 * isRefreshing set and then rebuilds it. Each build records the stored id list in shownIds, which
 * needsRefresh compares with a fresh read. Links whose summary has isRevoked set are not listed;
 * they only set hasExpiredCards. The import helpers turn a file or a text into a list of compact
 * JWS strings, and vcNeedsInsertion checks one credential against the user's stored JWSs.
 */
package org.bralaren.android.phr.ui.browse

import android.content.Context
import android.net.Uri
import android.os.Parcelable
import android.provider.OpenableColumns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.IssuerDao
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.healthcards.HealthCardsDataSourceRepository
import org.bralaren.android.phr.data.healthcards.SHLUIUseCase
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.healthcard.HealthCardDetailInfo
import org.bralaren.android.phr.ui.healthcard.HealthCardEntry
import org.bralaren.android.phr.ui.healthcard.HealthCardViewModel
import org.bralaren.android.phr.ui.healthcard.recorddetail.HealthCardRecord
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialFile
import timber.log.Timber

/**
 * Loads the current user's wallet for WalletFragment: stored health cards and SMART Health Links,
 * the links past their expiry set apart; reads health card files and texts for import.
 */
class WalletViewModel(
    private val userRepository: UserRepository,
    private val healthCardsDataSourceRepository: HealthCardsDataSourceRepository,
    private val shlUIUseCase: SHLUIUseCase,
    private val issuerDao: IssuerDao,
) : ViewModel() {

    /**
     * Starts loading with no cards, so observers show a loading state until the first build is
     * published.
     */
    private val state = MutableLiveData(WalletModel(true, false, emptyList(), emptyList(), false))
    /**
     * Holds the position object the fragment hands over, only so that getScrollState can return it
     * later.
     */
    private var loaded = false
    private var scrollState: Parcelable? = null
    /** The health cards and links the shown model was built from. */
    private var shownIds: List<String> = emptyList()

    fun state(): LiveData<WalletModel> = state

    fun getScrollState(): Parcelable? = scrollState

    fun setScrollState(state: Parcelable?) {
        scrollState = state
    }

    /** Loads the wallet once; later calls keep the loaded model (see refresh). */
    fun load(context: Context) {
        // The flag is set before the launch, so a second call made while the first build is still
        // running does not start another build.
        if (loaded) return
        loaded = true
        viewModelScope.launch { state.value = buildModel() }
    }

    /** Reads the wallet again, marking the shown model as refreshing meanwhile. */
    fun refresh() {
        // Before the first load there is no built model to mark as refreshing, so the call does
        // nothing.
        if (!loaded) return
        viewModelScope.launch {
            // Copies the shown model with only isRefreshing turned on, so the cards stay on screen
            // while the rebuild runs.
            state.value?.let {
                state.value = WalletModel(it.isLoading, true, it.healthCardSummaries(), it.shlCardSummaries(), it.hasExpiredCards())
            }
            // A rebuilt model always has both isLoading and isRefreshing false, which ends the
            // refreshing state.
            state.value = buildModel()
        }
    }

    /**
     * Rebuilds whether or not load ran, and sets the value from the caller's coroutine, so it must
     * be called on the main thread, as LiveData.setValue requires.
     */
    suspend fun reloadWallet(context: Context) {
        state.value = buildModel()
    }

    /** True when the stored cards differ from the shown ones, or a shown link has expired since. */
    suspend fun needsRefresh(context: Context): Boolean {
        // With no current user, a refresh is needed only if the last build showed something.
        val user = userRepository.getCurrentUser() ?: return shownIds.isNotEmpty()
        val stored = storedIds(user.identifier)
        // The lists are compared in order, so the same ids in another order count as a change. A
        // shown link whose isRevoked now reads true also asks for a refresh.
        return stored != shownIds || state.value?.shlCardSummaries()?.any { it.isRevoked } == true
    }

    /**
     * Health card ids come first, then link ids, all as strings. For example, cards [c1] and links
     * [l1, l2] give [c1, l1, l2].
     */
    private suspend fun storedIds(user: Identifier<org.bralaren.android.phr.data.user.User>): List<String> =
        healthCardsDataSourceRepository.getHealthCardIds(user).map { it.toString() } +
            shlUIUseCase.getSHLCards(user).map { it.identifier.toString() }

    private suspend fun buildModel(): WalletModel = withContext(Dispatchers.IO) {
        // With no user, the wallet is empty and not loading, and shownIds is cleared so that
        // needsRefresh stays false.
        val user = userRepository.getCurrentUser()
            ?: return@withContext WalletModel(false, false, emptyList(), emptyList(), false).also { shownIds = emptyList() }
        // These ids are read before the summaries and stored as shownIds, even when some cards
        // below fail to read.
        val ids = storedIds(user.identifier)
        // A card whose JWS is missing, or fails to parse, is dropped after a warning, so fewer
        // cards can be shown than there are ids.
        val healthCards = healthCardsDataSourceRepository.getHealthCardIds(user.identifier).mapNotNull { id ->
            try {
                healthCardsDataSourceRepository.getVerifiableCredentialJws(user.identifier, id)
                    ?.let { summarize(id, SMARTHealthCardVerifiableCredential(it)) }
            } catch (e: Exception) {
                Timber.w(e, "Unable to read health card $id")
                null
            }
        }
        // Links whose summary comes back null are dropped. The partition keeps the order within
        // each group: revoked links are only counted, and the rest are shown.
        val (expired, current) = shlUIUseCase.getSHLCards(user.identifier)
            .mapNotNull { shlUIUseCase.getSHLCardSummary(user.identifier, it.identifier) }
            .partition { it.isRevoked }
        // Recorded on the IO dispatcher; shownIds is a plain var, read later by needsRefresh.
        shownIds = ids
        WalletModel(false, false, healthCards, current, expired.isNotEmpty())
    }

    /** The card's header as HealthCardViewModel reads it, without its QR codes. */
    private suspend fun summarize(
        id: Identifier<EncryptedVerifiableCredential>,
        credential: SMARTHealthCardVerifiableCredential,
    ): HealthCardSummary {
        val payload = credential.getJWTPayload()
        // The FHIR bundle is serialized back to a string and parsed by Moshi into a generic Map,
        // which is what HealthCardRecord.fromBundle takes.
        val bundle = Moshi.Builder().build().adapter(Map::class.java)
            .fromJson(payload.vc.credentialSubject.fhirBundle.toString())
        val record = HealthCardRecord.fromBundle(bundle, null, "", payload.vc.types.joinToString(", "))
        // nbf is preferred over iat. Both are in seconds, so they are scaled to milliseconds:
        // 1600000000 becomes 1600000000000. If both are missing, there is no date and the shown
        // date is empty.
        val issued = (payload.nbf ?: payload.iat)?.let { Date((it * 1000).toLong()) }
        // An issuer found by its iss value is shown as known; otherwise the raw iss is kept as an
        // unknown issuer.
        val issuer = issuerDao.findIssuer(payload.iss)?.let { IssuerSummary.Known(it.issuer) }
            ?: IssuerSummary.Unknown(payload.iss)
        return HealthCardSummary(
            id,
            HealthCardDetailInfo(
                title = record.patientName ?: "",
                lastUpdated = issued,
                issuedDate = issued?.let { DateFormat.getDateInstance().format(it) } ?: "",
                entries = record.entries.map { HealthCardEntry(it.code, it.title, it.value, it.note) },
                cardType = null,
            ),
            issuer,
        )
    }

    /** Reads a .smart-health-card file. */
    suspend fun processFile(context: Context, uri: Uri): HealthCardViewModel.HealthCardFile = withContext(Dispatchers.IO) {
        // The display name is null when the query returns no cursor or an empty one; the import
        // still goes ahead.
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        // The whole file is read into memory as UTF-8. A null stream becomes
        // IllegalArgumentException.
        val text = context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
            ?: throw IllegalArgumentException("Unable to open file $uri")
        HealthCardViewModel.HealthCardFile(name, readCredentials(text))
    }

    /** Reads cards given as text: a health card file's JSON, or one compact JWS. */
    suspend fun processData(context: Context, data: String): HealthCardViewModel.HealthCardFile =
        withContext(Dispatchers.Default) { HealthCardViewModel.HealthCardFile(null, readCredentials(data)) }

    private fun readCredentials(text: String): List<String> {
        // Text that does not start with a brace after trimming is passed on as one compact JWS,
        // without any check here.
        val trimmed = text.trim()
        if (!trimmed.startsWith("{")) return listOf(trimmed)
        // Malformed JSON makes Moshi throw, and a JSON null result throws
        // IllegalArgumentException.
        return Moshi.Builder().build().adapter(VerifiableCredentialFile::class.java).fromJson(trimmed)?.verifiableCredential
            ?: throw IllegalArgumentException("Not a health card file")
    }

    /** False when the current user already holds this card. */
    suspend fun vcNeedsInsertion(credential: SMARTHealthCardVerifiableCredential): Boolean {
        // With no current user, every credential counts as new.
        val user = userRepository.getCurrentUser() ?: return true
        // Reads each stored card's JWS in turn and compares the exact JWT string, so the same card
        // encoded differently counts as new.
        return healthCardsDataSourceRepository.getHealthCardIds(user.identifier).none {
            healthCardsDataSourceRepository.getVerifiableCredentialJws(user.identifier, it) == credential.jwt
        }
    }
}
