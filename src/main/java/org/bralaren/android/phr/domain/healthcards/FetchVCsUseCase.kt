/*
 * Fetches verifiable health credentials from a SMART data provider and returns only those whose
 * signatures check out. invoke loads the stored provider auth state and wraps it in an
 * AuthStateHolder whose callback writes refreshed tokens back through the repository. It then asks
 * the FHIR fetch repository for a Parameters result. Each "verifiableCredential" string in that
 * result goes to verify, which resolves the header's key ID through a DID document and checks an
 * ECDSA signature.
 */
package org.bralaren.android.phr.domain.healthcards

import net.openid.appauth.AuthState
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.JWK
import com.nimbusds.jose.JWSObject
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.did.DIDRepository
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchDataSourceRepository
import org.bralaren.android.phr.data.fhir.util.toPairs
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.selectprovider.AuthStateHolderFactory
import org.bralaren.android.phr.util.AuthorizationServiceFactory
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKeyDocument
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsHolder
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsRequest
import timber.log.Timber

class FetchVCsUseCase(
    private val didRepository: DIDRepository,
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val fhirFetchDataSourceRepository: FHIRFetchDataSourceRepository,
    private val authorizationServiceFactory: AuthorizationServiceFactory,
) {

    /**
     * Throws MissingPatientIdException when the stored state has no patient ID, so a fetch never
     * starts without one.
     */
    private fun createAuthStateHolder(
        dataProviderAuthState: SMARTDataProviderAuthState,
        onAuthStateUpdated: suspend (AuthState) -> Unit
    ): AuthStateHolder {
        val patientId = dataProviderAuthState.patientId
            ?: throw AuthStateHolderFactory.MissingPatientIdException("missing patient ID")

        return AuthStateHolder(
            authState = dataProviderAuthState.authState,
            patientId = patientId,
            getClientAuth = dataProviderRepository::getClientAuthentication,
            persistAuthState = onAuthStateUpdated
        )
    }

    internal suspend fun fetchAuthState(
        userId: Identifier<User>,
        dataProviderId: Identifier<DataProvider>
    ): SMARTDataProviderAuthState? {
        return dataProviderRepository.getAuthState(dataProviderId, userId)
    }

    suspend fun invoke(
        userId: Identifier<User>,
        dataProvider: DataProvider,
        issuerRequest: HealthCardsRequest,
        holderRequest: HealthCardsHolder
    ): List<JWSObject> {
        // A missing stored auth state stops the call before any fetch is made.
        val authState = fetchAuthState(
            userId = userId,
            dataProviderId = dataProvider.identifier
        ) ?: throw Exception("Could not get auth state")

        // The callback below reassigns this on every update, so a second token refresh builds on
        // the state that already holds the first refresh rather than on the original snapshot.
        var authStateCopy = authState

        val authStateHolder = createAuthStateHolder(
            dataProviderAuthState = authState,
            onAuthStateUpdated = {
                authStateCopy = authStateCopy.copy(authState = it)
                saveAuthState(authStateCopy)
            }
        )

        val authService = authorizationServiceFactory.createService(dataProvider)

        val parameters = fhirFetchDataSourceRepository.fetchSearchParameters(
            dataProvider = dataProvider,
            authState = authService,
            authStateHolder = authStateHolder,
            healthCardsRequest = issuerRequest,
            healthCardsHolder = holderRequest,
            fhirRecordType = null
        )

        // Only entries keyed "verifiableCredential" are kept. A null pair list throws, while no
        // matching entry gives an empty list. A value that is not a String makes the cast throw,
        // and that exception leaves invoke instead of being skipped.
        val vcs = parameters.toPairs()?.filter { (key, value) ->
            key == "verifiableCredential"
        }?.map { (_, vc) ->
            vc as String
        } ?: throw Exception("Parameters are invalid")

        // A Throwable from one credential drops only that credential, so the result may be shorter
        // than vcs or empty.
        val verifiedVcs = vcs.mapNotNull { vc ->
            try {
                verify(vc)
            } catch (error: Throwable) {
                Timber.w(error, "The VC failed verification")
                null
            }
        }


        return verifiedVcs

    }

    internal suspend fun fetchPublicKeyDocument(did: String): DIDPublicKeyDocument {
        return didRepository.resolveDocument(did)
    }

    internal suspend fun resolveKey(keyID: String): JWK {
        // The key ID is split on "#": "did:x:abc#key-1" gives did "did:x:abc" and keyName "key-1".
        // With no "#", the destructuring throws, and text after a second "#" is ignored.
        val (did, keyName) = keyID.split("#")
        val doc = fetchPublicKeyDocument(did)
        // Document entries are matched with the leading "#", so it is added back before comparing.
        val publicKeyEntry =
            doc.publicKey.find { it.id == "#${keyName}" }
        // A missing entry and an entry without a JWK both end here.
        val keyConfig = publicKeyEntry?.publicKeyJwk
            ?: throw vc.wallet.sdk.core.oidc.client.errors.KeyParsingException("Cannot deserialize public key")
        return JWK.parse(net.minidev.json.JSONObject(keyConfig))
    }

    internal suspend fun saveAuthState(authState: SMARTDataProviderAuthState) {
        dataProviderRepository.updateAuthState(authState)
    }

    /**
     * Parses the compact JWS and resolves its signer key. It returns the object only after the
     * signature check and requireIssuerIsSigner both pass, and every failure throws.
     */
    suspend fun verify(jwt: String): JWSObject {
        val signedJWT = JWSObject.parse(jwt)
        val keyId = signedJWT.header.keyID
        Timber.d("Verifying VC signed with key: $keyId")
        val key = resolveKey(keyId)
        // Only ECKey keys are accepted. Any other resolved key type is rejected even if it
        // could check the signature.
        if (key is ECKey) {
            if (!signedJWT.verify(com.nimbusds.jose.crypto.ECDSAVerifier(key.toECPublicKey()))) {
                throw vc.wallet.sdk.core.oidc.client.errors.VerificationException("The SIOP request signature is invalid")
            }
        } else {
            throw vc.wallet.sdk.core.oidc.client.errors.VerificationException("Invalid key type")
        }
        // Runs only after the signature has been verified against the resolved key.
        signedJWT.requireIssuerIsSigner()
        return signedJWT
    }

}
