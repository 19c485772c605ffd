/*
 * Builds the one-time sharing consent list and turns the user's answer into a stored result.
 * loadHealthCards reads the launch request and the current user in the view model's scope, and
 * publishes a HealthCardsState whose ShcSummary rows come from loadCards. shareConsent is a
 * suspend function that the caller runs with its own card and link sets. It looks the same request
 * up again by identifier and checks it before writing anything.
 */
package org.bralaren.android.phr.ui.authorization

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.crypto.tink.HybridEncrypt
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.bralaren.android.common.interapp.dataquery.cardtypes.InterappHealthCardType
import org.bralaren.android.common.interapp.singleauthorization.SingleAuthorizationContentResponseJWT
import org.bralaren.android.common.interapp.verifiablecredential.CardInterappJsonResponse
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.contentprovider.exportvc.SHCContentProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.healthcard.recorddetail.HealthCardRecord
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import timber.log.Timber

/** What the one-time sharing consent lists: the asking app's name, its links and its cards. */
data class HealthCardsState(val appName: String, val shlSummaries: List<SHLCardSummary>, val shcs: List<ShcSummary>)

/** One stored health card of the user, with the texts its row shows. */
data class ShcSummary(val identifier: Identifier<EncryptedVerifiableCredential>, val kind: IssuerSummary, val details: ShcDetails)

/**
 * Texts for one card row. Each is null when the card lacks the value: the date when the JWT has
 * neither nbf nor iat, the type and name when the record has none.
 */
data class ShcDetails(val date: String?, val cardType: String?, val patientName: String?)

/**
 * One-time sharing of health cards with an app. The user's health cards are listed when the
 * launch request asks for them. Sharing writes the chosen cards, as CardInterappJsonResponse JSON
 * encrypted for the request's public key inside a signed SingleAuthorizationContentResponseJWT, to
 * the archive SHCContentProvider serves under the launch request's identifier, hands its URI to the
 * asking app as the screen's result, and marks the request approved; declining marks it denied.
 */
class CardAuthViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Sets for the screen to keep picks in. Adding an identifier that is already there leaves a
     * single entry.
     */
    val selectedCards = HashSet<Identifier<*>>()
    val selectedLinks = HashSet<Identifier<*>>()

    /**
     * Only this class sets the value; observers see healthCards as read-only.
     */
    private val mutableHealthCards = MutableLiveData<HealthCardsState>()
    val healthCards: LiveData<HealthCardsState> = mutableHealthCards

    private val app get() = getApplication<PHRApplication>()

    fun loadHealthCards(context: Context, identifier: Identifier<SingleAuthorizationLaunchRequest>) {
        viewModelScope.launch {
            val request = app.singleAuthorizationLaunchRequestDao.findByIdentifier(identifier)
            val user = app.userRepository.getCurrentUser()
            // With no stored request the name is "". Otherwise it is the name from the app's
            // interface elements, and falls back to the request's appId when there is none.
            val appName = request?.let { app.interappRepository.getInterfaceElements(it.appId)?.name ?: it.appId } ?: ""
            // Cards are loaded only when the request, the user, and the SHC type among the
            // requested vcTypes are all present; otherwise the list is empty.
            val shcs = if (request != null && user != null && InterappHealthCardType.SHC.id in request.vcTypes) loadCards(user) else emptyList()
            // No reader of stored smart health links exists yet, so no link is offered.
            mutableHealthCards.value = HealthCardsState(appName, emptyList(), shcs)
        }
    }

    /**
     * Takes only the first emission of the credential-id flow, so cards added later do not show
     * until the next load.
     */
    private suspend fun loadCards(user: User): List<ShcSummary> {
        val repository = app.fhirRecordsDataSourceRepository
        return repository.getVerifiableCredentialIds(user.identifier).first().mapNotNull { id ->
            val jwt = try {
                repository.getVerifiableCredentialJwt(user.identifier, id)
            } catch (e: Exception) {
                Timber.w(e, "Unreadable health card $id")
                null
            } ?: return@mapNotNull null
            // The issuer is Known when issuerDao finds the iss value. Otherwise it is Unknown with
            // the raw iss, or "" when iss is absent.
            val issuer = jwt.iss?.let { app.issuerDao.findIssuer(it) }?.let { IssuerSummary.Known(it.issuer) }
                ?: IssuerSummary.Unknown(jwt.iss ?: "")
            val record = HealthCardRecord.fromJwt(jwt, id.toString())
            // nbf is preferred over iat. Both are seconds, so they are multiplied by 1000 for
            // Date: 86400 becomes 86400000 ms. The result is formatted in the default locale.
            val date = (jwt.nbf ?: jwt.iat)?.let { DateFormat.getDateInstance().format(Date(it * 1000)) }
            ShcSummary(id, issuer, ShcDetails(date, record.description, record.patientName))
        }
    }

    /**
     * Does nothing, and sets no result, when the request is missing, no longer pending or expired.
     * An exception thrown before dao.update leaves the request pending.
     */
    suspend fun shareConsent(
        context: Context,
        shared: Boolean,
        identifier: Identifier<SingleAuthorizationLaunchRequest>,
        cards: Set<Identifier<*>>,
        links: Set<Identifier<*>>,
        intent: Intent
    ) {
        val dao = app.singleAuthorizationLaunchRequestDao
        // The request is read again here rather than trusted from loading, so a request that
        // expired or was answered while the screen was open is not shared.
        val request = dao.findByIdentifier(identifier)
            ?.takeIf { it.state == SingleAuthorizationLaunchRequest.State.PENDING && !it.expiration.before(Date()) }
            ?: return
        if (!shared) {
            dao.update(request.copy(state = SingleAuthorizationLaunchRequest.State.DENIED))
            return
        }
        // With no current user it returns before any state change, so the request stays pending.
        val user = app.userRepository.getCurrentUser() ?: return
        val repository = app.fhirRecordsDataSourceRepository
        val responses = cards.mapNotNull { card ->
            val vcId = Identifier.parse<EncryptedVerifiableCredential>(card.toString())
            // A card lacking its JWS or JWT is left out of the response, and the others are still
            // sent.
            val jws = repository.getVerifiableCredentialJws(user.identifier, vcId) ?: return@mapNotNull null
            val jwt = repository.getVerifiableCredentialJwt(user.identifier, vcId) ?: return@mapNotNull null
            val record = HealthCardRecord.fromJwt(jwt, vcId.toString())
            CardInterappJsonResponse(
                payload = jws,
                issuedDate = Date(((jwt.nbf ?: jwt.iat) ?: 0L) * 1000),
                issuerIdentifier = jwt.iss ?: "",
                recordTypes = jwt.vc.type.toSet(),
                displayTexts = record.entries.mapNotNull { it.title },
                subject = CardInterappJsonResponse.Subject(name = record.patientName)
            )
        }
        // The whole list becomes one UTF-8 JSON array. An empty selection still encrypts as "[]".
        val content = Json.encodeToString(responses).toByteArray(Charsets.UTF_8)
        // The request's keyset is read as public keys only, and Tink's HybridEncrypt encrypts with
        // null context info, so the receiver must also use null.
        val encrypted = CryptoHelpers.readKeysetHandleNoSecret(request.encryptionPublicKeyBytes)
            .getPrimitive(HybridEncrypt::class.java)
            .encrypt(content, null)
        // The encrypted bytes and the request identifier are signed with the device key, issued by
        // this app's package and addressed to the asking app.
        val token = SingleAuthorizationContentResponseJWT(encrypted, identifier.toString()).toJwt(
            issuer = app.interappRepository.packageName,
            audience = request.appId,
            masterPrivateSigningKeysetHandle = app.interappRepository.getDeviceKeyPair()
        )
        // The archive is stored under the same identifier string that SHCContentProvider.buildUri
        // receives below, so the URI resolves to this archive.
        ServiceLocatorImpl.instance.getVcArchiveStore().putEncryptedArchive(identifier.toString(), token.toByteArray(Charsets.UTF_8))
        // The asking app, which started the consent screen for a result, gets the archive's URI with a grant to read it.
        (context as? Activity)?.setResult(Activity.RESULT_OK, Intent().setData(SHCContentProvider.buildUri(identifier.toString()))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        // The request is marked approved only after the archive and the result are in place.
        dao.update(
            request.copy(
                state = SingleAuthorizationLaunchRequest.State.APPROVED,
                sharedVCIds = cards.map { it.toString() },
                sharedSHLIds = links.map { it.toString() }
            )
        )
    }
}
