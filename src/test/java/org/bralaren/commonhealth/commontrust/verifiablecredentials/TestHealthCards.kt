/*
 * Test data for the health-card tests: signed SMART Health Card JWSs, built the way issuers build
 * them (DEFLATE-compressed payload, zip "DEF", ES256 signature, kid = key thumbprint).
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.KeyUse
import com.nimbusds.jose.jwk.gen.ECKeyGenerator
import java.util.zip.Deflater

/**
 * ISSUER is the iss of every card built here. The verifier test keys its static keysets by the
 * same value, so a card and its keyset match up.
 */
object TestHealthCards {
    const val ISSUER = "https://issuer.example.org"

    /**
     * Each call makes a new P-256 key whose kid is its JWK thumbprint. Two keys therefore carry
     * different kids, which lets a card signed with an unlisted key be told apart.
     */
    fun newIssuerKey(): ECKey = ECKeyGenerator(Curve.P_256)
        .keyUse(KeyUse.SIGNATURE)
        .algorithm(JWSAlgorithm.ES256)
        .keyIDFromThumbprint(true)
        .generate()

    /**
     * note is placed into the JSON without escaping, so callers pass text without quotes or
     * backslashes, like the hex note in the scanner test.
     */
    fun signedCard(key: ECKey, note: String = "covid-19 vaccination"): String {
        val payload = """{"iss":"$ISSUER","nbf":1700000000,"vc":{"type":["https://smarthealth.cards#health-card"],""" +
            """"credentialSubject":{"fhirVersion":"4.0.1","fhirBundle":{"resourceType":"Bundle","type":"collection",""" +
            """"entry":[{"resource":{"resourceType":"Immunization","note":[{"text":"$note"}]}}]}}}}"""
        val header = JWSHeader.Builder(JWSAlgorithm.ES256)
            .keyID(key.keyID)
            .customParam("zip", "DEF")
            .build()
        // The payload holds the DEFLATE-compressed JSON, not the JSON itself, to match the
        // header's zip "DEF".
        val jws = JWSObject(header, Payload(deflate(payload.toByteArray())))
        jws.sign(ECDSASigner(key))
        return jws.serialize()
    }

    private fun deflate(bytes: ByteArray): ByteArray {
        // nowrap = true gives raw DEFLATE with no zlib header or checksum.
        val deflater = Deflater(Deflater.BEST_COMPRESSION, true)
        deflater.setInput(bytes)
        deflater.finish()
        // There is one deflate call into a 65536-byte buffer, so the compressed payload must fit
        // in it. copyOf then trims the result to the bytes actually written.
        val buffer = ByteArray(65536)
        val size = deflater.deflate(buffer)
        deflater.end()
        return buffer.copyOf(size)
    }
}
