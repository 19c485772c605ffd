/*
 * Builds the card data token (cdata) of the Samsung Wallet add link: the card template filled from
 * an SHL card, encrypted as a JWE for Samsung's public key (smPublic) and signed as a JWS with the
 * partner's private key (chPrivate). The keys come with the remote config; without them the Samsung
 * button stays off.
 */
package org.bralaren.android.phr.data.wallet.samsungapi

import android.content.Context
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jose.util.X509CertUtils
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.remoteconfig.RemoteConfig
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary

object SamsungJwtDataGenerator {

    /** Whether the config carries the partner and Samsung keys. */
    fun isEnabled(remoteConfig: RemoteConfig?): Boolean = remoteConfig?.samsungCertConfig != null

    /** Throws JwtException when the config carries no keys. */
    fun generateJwt(context: Context, remoteConfig: RemoteConfig?, summary: SHLCardSummary, viewerLink: String): String {
        val keys = remoteConfig?.samsungCertConfig?.toMap() ?: throw JwtException()
        val now = System.currentTimeMillis().toString()
        val card = SamsungCardTemplate().fill(mapOf(
            "refId" to summary.id, "createdAt" to now, "updatedAt" to now, "name" to summary.displayName,
            "issuer" to summary.issuer, "planName" to (summary.planName ?: ""), "issuedDate" to summary.issuedDate.toString(),
            "viewerLink" to viewerLink, "appLinkData" to context.getString(R.string.shl_app_link),
            "webLink" to context.getString(R.string.app_base_url)
        ))
        val jwe = JWEObject(JWEHeader(JWEAlgorithm.RSA1_5, EncryptionMethod.A128GCM), Payload(card))
        jwe.encrypt(RSAEncrypter(publicKey(keys.getValue("smPublic"))))
        val header = JWSHeader.Builder(JWSAlgorithm.RS256).contentType("CARD").customParam("ver", "3")
            .customParam("partnerId", JwtManager.partnerId).customParam("utc", System.currentTimeMillis()).build()
        val jws = JWSObject(header, Payload(jwe.serialize()))
        jws.sign(RSASSASigner(KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(der(keys.getValue("chPrivate"))))))
        return jws.serialize()
    }

    /** A PEM certificate's key, or a PEM public key. */
    private fun publicKey(pem: String): RSAPublicKey =
        if ("CERTIFICATE" in pem) X509CertUtils.parse(pem).publicKey as RSAPublicKey
        else KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(der(pem))) as RSAPublicKey

    private fun der(pem: String): ByteArray = Base64.getMimeDecoder().decode(pem.replace(Regex("-----[A-Z ]+-----"), ""))
}
