/*
 * Links a user's DID to a SMART data provider in two phases. beginDIDConnection loads the stored
 * auth state and uses it to fetch provider parameters. From those it reads an openidUrl, checks
 * its response type and scopes, and has the DID repository fetch a SIOP request whose ES signature
 * is checked against a key from the signer's DID document. completeDIDConnection takes that
 * request and builds a SIOP response, signed with the user's DID document and encrypted to a key
 * of the requester's DID. It posts the response and records the DID's short identifier in the auth
 * state. Token refreshes in either phase are saved back through an AuthStateHolder callback.
 */
package org.bralaren.android.phr.domain.healthcards

import timber.log.Timber

import android.net.Uri

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEEncrypter
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.ECDHEncrypter
import com.nimbusds.jose.crypto.ECDSAVerifier
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.JWK
import com.nimbusds.jose.jwk.RSAKey

import net.minidev.json.JSONObject
import net.openid.appauth.AuthState

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.did.DIDRepository
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchDataSourceRepository
import org.bralaren.android.phr.data.fhir.util.toMap
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.selectprovider.AuthStateHolderFactory.MissingPatientIdException
import org.bralaren.android.phr.util.AuthorizationServiceFactory
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKeyDocument
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKeyDocumentEntry
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPRequest

import vc.wallet.sdk.core.http.DefaultHttpService
import vc.wallet.sdk.core.http.HttpService
import vc.wallet.sdk.core.oidc.client.ClientIdentifierFetcher
import vc.wallet.sdk.core.oidc.client.errors.KeyParsingException
import vc.wallet.sdk.core.oidc.client.errors.VerificationException
import vc.wallet.sdk.core.siop.crypto.Encrypter
import vc.wallet.sdk.core.siop.crypto.Signer
import vc.wallet.sdk.core.siop.crypto.Verifier

/**
 * Holds no mutable state of its own; each phase reloads the auth state from
 * dataProviderRepository, so the two calls share data only through the repository and the
 * SIOPRequest passed between them.
 */
class ConnectDIDUseCase(
    private val didRepository: DIDRepository,
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val fhirFetchDataSourceRepository: FHIRFetchDataSourceRepository,
    private val authorizationServiceFactory: AuthorizationServiceFactory,
    httpService: HttpService = DefaultHttpService(),
) {
    /**
     * Returns the SIOP request only after the OpenID URL and the signed request pass every check;
     * any failed check throws instead of returning.
     */
    suspend fun beginDIDConnection(
        userId: Identifier<User>,
        dataProvider: DataProvider,
    ): SIOPRequest {
        // Declared var so the refresh callback below can replace it, keeping each later copy built
        // on the newest tokens.
        var authState = getAuthState(userId, dataProvider.identifier)
            ?: throw Exception("Could not get auth state")
        // Each token update copies the stored state with the new AuthState and persists it, so
        // refreshes made inside fetchParameters are not lost.
        val authStateHolder = createAuthStateHolder(authState) {
            authState = authState.copy(authState = it)
            updateAuthState(authState)
        }
        val authService = authorizationServiceFactory.createService(dataProvider)
        val parameters = fhirFetchDataSourceRepository.fetchParameters(
            dataProvider,
            authService,
            authStateHolder
        )
        // toMap may yield null; that case and a missing key both end in the same exception.
        val parametersMap = parameters.toMap()
        val openIdUrl = parametersMap?.get("openidUrl") ?: throw Exception("Missing openidUrl parameter")

        val uri = Uri.parse(openIdUrl)
        // parse throws if request_uri, client_id or response_type is absent or no scope is given.
        val oidcRequest = parse(uri)
        // Every requested scope must be in REQUIRED_SCOPES, not the reverse: "openid did_authn"
        // and "openid" pass, "openid profile" fails.
        if (oidcRequest.responseType != "id_token" || !REQUIRED_SCOPES.containsAll(
                oidcRequest.scope
            )
        ) {
            throw Exception("Invalid OpenID URL")
        }

        // Fetch and parse the SIOP request
        val siopVerifier = object : Verifier {
            // Parses the compact JWS, finds the signing key through the kid header, and returns
            // the JWS only if its ECDSA signature verifies.
            override suspend fun verify(request: String): JWSObject {
                val jws = JWSObject.parse(request)

                val signingKid = jws.header.keyID
                val verifierKeyJson = resolveKey(signingKid)
                // Only EC keys are accepted; an RSA or other JWK is rejected before any signature
                // check.
                val key = verifierKeyJson as? ECKey ?: throw VerificationException("Invalid key type")
                val verifier = ECDSAVerifier(key.toECKey())

                if (!jws.verify(verifier))
                    throw VerificationException("The SIOP request signature is invalid")

                return jws
            }

            // Key IDs have the form "<document id>#<key id>"
            suspend fun resolveKey(kid: String): JWK {
                // For "did:example:abc#key-1" the document id is "did:example:abc" and the key id
                // "key-1"; a kid with no '#' makes split[1] throw.
                val split = kid.split("#")
                val documentId = split[0]
                val keyId = split[1]

                val document = resolveDIDDocument(documentId)
                Timber.d(document.toString())

                // Entries are matched by an id of "#" plus the key id, e.g. "#key-1"; a fully
                // qualified id such as "did:example:abc#key-1" does not match.
                val publicKeyJson =
                    document.publicKey
                        .find { it.id == "#$keyId" }
                        ?.publicKeyJwk
                        ?: throw KeyParsingException(
                            "Cannot deserialize public key",
                        )

                // The JWK map is wrapped in a JSONObject so the JOSE parser can read it.
                return JWK.parse(
                    JSONObject(publicKeyJson),
                )
            }
        }
        // The repository fetches the request from request_uri and runs it through siopVerifier, so
        // an unverified request never reaches the checks below.
        val siopRequest = didRepository.parseSiopRequest(
            oidcRequest.requestUri,
            siopVerifier
        )

        // Checks run in order and the first failing one throws; the when has no else, so passing
        // all three falls through to the return.
        when {
            siopRequest.responseMode != "form_post" -> {
                throw Exception("Response mode ${siopRequest.responseMode} is not supported")
            }

            siopRequest.responseContext != "wallet" -> {
                throw Exception("Response context ${siopRequest.responseContext} is not supported")
            }

            // The request's clientId must equal the client_id from the OpenID URL, which parse
            // stores as responseUri.
            siopRequest.clientId != oidcRequest.responseUri.toString() -> {
                throw Exception("Response URIs do not match")
            }
        }
        return siopRequest
    }

    /**
     * Expects the SIOPRequest from beginDIDConnection; throws if the response cannot be built or
     * encrypted, or if no auth state is stored.
     */
    suspend fun completeDIDConnection(
        userId: Identifier<User>,
        dataProvider: DataProvider,
        didDocument: DidDocument,
        siopRequest: SIOPRequest,
    ) {
        // Signing is left to the repository, which uses the keys of the given DID document.
        val signer = object : Signer {
            override suspend fun sign(
                claims: com.nimbusds.jwt.JWTClaimsSet,
                algorithm: String,
            ): com.nimbusds.jwt.SignedJWT {
                return didRepository.signJwt(didDocument, claims, algorithm)
            }
        }

        val encrypter = object : Encrypter {
            /**
             * Encrypts the payload as a compact JWE for a public key of the given DID.
             */
            override suspend fun encrypt(
                payload: String,
                didUrl: String,
                alg: String,
                enc: String,
            ): String {
                // The alg/enc pair picks the DID key type, e.g. ECDH-ES with A256GCM needs a
                // JsonWebKey2020 entry.
                val didKeyID = keyTypeFor(alg, enc)
                val document: DIDPublicKeyDocument = resolveDIDDocument(didUrl)
                // The first entry of that type is used even if the document holds several.
                val resolvedPublicKey: DIDPublicKeyDocumentEntry =
                    document.publicKey.firstOrNull { it.type == didKeyID } ?: throw Exception(
                        "Could not resolve key",
                    )
                val keyPair = encryptionKeyPair(alg, enc)
                val keyEncrypter = encrypterFor(resolvedPublicKey)
                // The header carries the key's id so the recipient can pick the matching private
                // key.
                val headerBuilder = JWEHeader.Builder(keyPair.first, keyPair.second)
                headerBuilder.keyID(resolvedPublicKey.id)
                val header = headerBuilder.build()
                val jwe = JWEObject(header, Payload(payload))
                jwe.encrypt(keyEncrypter)
                return jwe.serialize()
            }

            // Only two alg/enc pairs are supported; this mapping and keyTypeFor must list the same
            // pairs.
            private fun encryptionKeyPair(alg: String, enc: String): Pair<JWEAlgorithm, EncryptionMethod> {
                return when (Pair(alg, enc)) {
                    Pair("ECDH-ES", "A256GCM") ->
                        Pair(
                            JWEAlgorithm.ECDH_ES,
                            EncryptionMethod.A256GCM,
                        )

                    Pair("RSA-OAEP", "A128CBC-HS256") ->
                        Pair(
                            JWEAlgorithm.RSA_OAEP,
                            EncryptionMethod.A128CBC_HS256,
                        )

                    else -> throw Exception("Encryption algorithm not supported")
                }
            }

            // The entry type picks the encrypter: RSA keys get RSA-OAEP and JsonWebKey2020 entries
            // are read as EC keys for ECDH.
            private fun encrypterFor(resolvedPublicKey: DIDPublicKeyDocumentEntry): JWEEncrypter {
                return when (resolvedPublicKey.type) {
                    "RSAEncryptionPublicKey" -> {
                        RSAEncrypter(
                            RSAKey.parse(JSONObject(resolvedPublicKey.publicKeyJwk)),
                        )
                    }

                    "JsonWebKey2020" ->
                        ECDHEncrypter(
                            ECKey.parse(
                                JSONObject(resolvedPublicKey.publicKeyJwk),
                            ),
                        )

                    else -> throw Exception("Key type not supported")
                }
            }

            // Maps the same pairs as encryptionKeyPair to DID key types, so the chosen key always
            // suits the chosen algorithm.
            private fun keyTypeFor(alg: String, enc: String): String {
                return when (Pair(alg, enc)) {
                    Pair("ECDH-ES", "A256GCM") -> "JsonWebKey2020"
                    Pair("RSA-OAEP", "A128CBC-HS256") -> "RSAEncryptionPublicKey"
                    else -> throw Exception("Encryption algorithm not supported")
                }
            }
        }

        // The response is built before the auth state is read, so a signing or encryption failure
        // leaves the stored state untouched.
        val siopResponse = didRepository.createSiopResponse(
            siopRequest,
            didDocument,
            signer,
            encrypter,
        )
        // Reloaded here rather than carried over, since the first phase's copy may be stale.
        var authState = getAuthState(userId, dataProvider.identifier)
            ?: throw Exception("Could not get auth state")
        val authStateHolder = createAuthStateHolder(authState) {
            authState = authState.copy(authState = it)
            updateAuthState(authState)
        }
        // Identifiers are fetched only when postSiopResponse calls fetch; each call creates a
        // fresh authorization service and may refresh tokens through the holder.
        val clientIdentifierFetcher = object : ClientIdentifierFetcher {
            override suspend fun fetch(): Pair<String, String> {
                val authService = authorizationServiceFactory.createService(dataProvider)
                return fhirFetchDataSourceRepository.fetchIdentifiers(
                    dataProvider,
                    authService,
                    authStateHolder,
                )
            }
        }
        didRepository.postSiopResponse(
            siopResponse,
            clientIdentifierFetcher,
        )
        // Copies from authState, which the callback may have replaced during posting, so refreshed
        // tokens survive this final write.
        val updatedAuthState = authState.copy(
            connectedDIDShortIdentifier = didDocument.shortIdentifier,
        )
        updateAuthState(updatedAuthState)
    }

    /**
     * Returns null when nothing is stored for this user and provider; both phases then throw.
     */
    internal suspend fun getAuthState(
        userId: Identifier<User>,
        dataProviderId: Identifier<DataProvider>,
    ): SMARTDataProviderAuthState? {
        return dataProviderRepository.getAuthState(dataProviderId, userId)
    }

    internal suspend fun updateAuthState(authState: SMARTDataProviderAuthState) {
        dataProviderRepository.updateAuthState(authState)
    }

    private fun createAuthStateHolder(
        authState: SMARTDataProviderAuthState,
        onAuthStateUpdated: suspend (AuthState) -> Unit,
    ): AuthStateHolder {
        // A missing patient ID throws before any network call is made.
        val currentPatientId = authState.patientId ?: throw MissingPatientIdException("missing patient ID")
        return AuthStateHolder(
            authState.authState,
            currentPatientId,
            dataProviderRepository::getClientAuthentication,
            onAuthStateUpdated,
        )
    }

    private suspend fun resolveDIDDocument(didUrl: String): DIDPublicKeyDocument {
        return didRepository.resolveDocument(didUrl)
    }

    /**
     * responseUri holds the parsed client_id value, which beginDIDConnection compares with the
     * SIOP request's clientId.
     */
    data class OIDCRequest(
        val responseType: String,
        val scope: Set<String>,
        val requestUri: Uri,
        val responseUri: Uri,
    )

    companion object {
        private val REQUIRED_SCOPES = setOf("did_authn", "openid")

        /**
         * The first value of each required parameter is used; repeats after it are ignored.
         */
        fun parse(uri: Uri): OIDCRequest {
            val requestUriStr =
                uri.getQueryParameters("request_uri")?.firstOrNull() ?: throw Exception(
                    "Invalid OpenID URL",
                )
            val requestUri = Uri.parse(requestUriStr) ?: throw Exception("Invalid OpenID URL")

            val clientIdStr =
                uri.getQueryParameters("client_id")?.firstOrNull() ?: throw Exception(
                    "Invalid OpenID URL",
                )
            val clientId = Uri.parse(clientIdStr) ?: throw Exception("Invalid OpenID URL")

            val responseType =
                uri.getQueryParameters("response_type")?.firstOrNull() ?: throw Exception(
                    "Invalid OpenID URL",
                )

            // All scope parameters are split on single spaces: "openid did_authn" gives {openid,
            // did_authn}. A double space adds an empty scope, which then fails the REQUIRED_SCOPES
            // check.
            val scopeStr =
                uri.getQueryParameters("scope").flatMap { it.split(" ") }
            if (scopeStr.isEmpty()) throw Exception("Invalid OpenID URL")
            val scope = scopeStr.toSet()
            return OIDCRequest(responseType, scope, requestUri, clientId)
        }
    }
}
