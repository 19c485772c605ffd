/*
 * Stand-in for the verifiable-credentials SDK's default SIOP service (verifiable.credentials.sdk,
 * not served by any registry), written from the app's calls: request objects are fetched and
 * parsed with OkHttp and Moshi, id_tokens are built as JWT claims signed and encrypted through
 * the app's callbacks, and responses are posted as forms.
 */
package verifiable.credentials.sdk.services.siop.api

import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import com.squareup.moshi.Moshi
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPRequest
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPResponse
import vc.wallet.sdk.core.oidc.client.ClientIdentifierFetcher
import vc.wallet.sdk.core.siop.crypto.Encrypter
import vc.wallet.sdk.core.siop.crypto.Signer
import vc.wallet.sdk.core.siop.crypto.Verifier

class DefaultSiopService(
    private val httpClient: OkHttpClient = OkHttpClient(),
    private val moshi: Moshi = Moshi.Builder().build()
) : SiopService {

    override suspend fun parseSiopRequest(requestUri: String, verifier: Verifier?): SIOPRequest {
        val requestJwt = withContext(Dispatchers.IO) {
            httpClient.newCall(Request.Builder().url(requestUri).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("SIOP request fetch failed: ${response.code}")
                response.body?.string().orEmpty().trim()
            }
        }
        val jws = verifier?.verify(requestJwt) ?: JWSObject.parse(requestJwt)
        return moshi.adapter(SIOPRequest::class.java).fromJson(jws.payload.toString())
            ?: throw IOException("Empty SIOP request")
    }

    override suspend fun createSiopResponse(
        request: SIOPRequest,
        didDocument: DidDocument,
        signer: Signer,
        encrypter: Encrypter
    ): SIOPResponse {
        val now = Date()
        val claims = JWTClaimsSet.Builder()
            .issuer(SELF_ISSUED)
            .subject(didDocument.id)
            .audience(request.clientId)
            .issueTime(now)
            .expirationTime(Date(now.time + ID_TOKEN_LIFETIME_MILLIS))
            .claim("nonce", request.nonce)
            .claim("did", didDocument.longIdentifier)
            .build()
        val registration = request.registration
        val signed = signer.sign(claims, registration.idTokenSignedResponseAlgorithm).serialize()
        val alg = registration.idTokenEncryptedResponseAlgorithm
        val enc = registration.idTokenEncryptedResponseEncryption
        val idToken = if (alg != null && enc != null) encrypter.encrypt(signed, request.iss, alg, enc) else signed
        return SIOPResponse(request.clientId, idToken, request.state)
    }

    override suspend fun createSiopResponseJwt(response: SIOPResponse, key: SiopKey): String {
        val claims = JWTClaimsSet.Builder()
            .audience(response.clientId)
            .claim("id_token", response.idToken)
            .claim("state", response.state)
            .build()
        val jwt = SignedJWT(JWSHeader.Builder(JWSAlgorithm.ES256K).keyID(key.keyId).build(), claims)
        jwt.sign(ECDSASigner(key.privateKey))
        return jwt.serialize()
    }

    override suspend fun postSiopResponse(response: SIOPResponse, clientIdentifierFetcher: ClientIdentifierFetcher) {
        val header = clientIdentifierFetcher.fetch()
        val form = FormBody.Builder().add("id_token", response.idToken)
        response.state?.let { form.add("state", it) }
        val request = Request.Builder()
            .url(response.clientId)
            .header(header.first, header.second)
            .post(form.build())
            .build()
        withContext(Dispatchers.IO) {
            httpClient.newCall(request).execute().use { result ->
                if (!result.isSuccessful) throw IOException("SIOP response post failed: ${result.code}")
            }
        }
    }

    private companion object {
        const val SELF_ISSUED = "https://self-issued.me"
        const val ID_TOKEN_LIFETIME_MILLIS = 5 * 60 * 1000L
    }
}
