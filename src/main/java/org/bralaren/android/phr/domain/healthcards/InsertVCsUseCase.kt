/*
 * Turns signed verifiable credentials into insertion plans and stores them. insertVCs reads the
 * data group state, then computes a plan for each JWS concurrently through computeInsertionPlan.
 * That method picks SMART Health Card or JWT parsing from the zip header and asks the repository
 * to plan from the resulting VCDataWithDigest. A credential that fails is logged and dropped, and
 * the plans that remain are inserted together with the state read at the start.
 */
package org.bralaren.android.phr.domain.healthcards

import timber.log.Timber

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import com.nimbusds.jose.JWSObject
import com.squareup.moshi.Moshi
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.VCDataWithDigest
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialJWT
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialJWTVC
import java.util.Date
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential

class InsertVCsUseCase(
    private val fhirRecordsDataStoreRepository: FHIRRecordsDataStoreRepository,
    private val dataGroupRepository: DataGroupRepository
) {
    /**
     * Builds the plan for one JWS; any parse or planning error is logged here and rethrown, so the
     * caller decides whether to skip it.
     */
    internal suspend fun computeInsertionPlan(
        vcJWS: JWSObject,
        dataProvider: Identifier<DataProvider>?,
        user: Identifier<User>,
        date: Date,
    ): FHIRRecordsDataStoreRepository.VCInsertionPlan {
        try {
            // A SMART Health Card (DEF-compressed payload) is read as one; other VCs are health-wallet JWTs.
            val digest = if (vcJWS.header.getCustomParam("zip") == "DEF") parseShcData(SMARTHealthCardVerifiableCredential(vcJWS.serialize())) else parseVcData(vcJWS)

            return fhirRecordsDataStoreRepository.planVCInsertion(
                digest,
                dataProvider,
                user,
                date,
                false
            )
        } catch (e: Throwable) {
            Timber.w(e, "The VC failed insertion plan computation")
            throw e
        }
    }

    suspend fun insertVCs(
        vcJWSList: List<JWSObject>,
        dataProvider: Identifier<DataProvider>?,
        user: Identifier<User>,
        date: Date,

    ) {
        // This is read before any plan is computed, so the insertion is paired with the state as
        // it was when the call began.
        val dataGroupState = dataGroupRepository.getReadDataGroupState()

        // Each async block catches its own Throwable, so one bad VC becomes null instead of
        // failing the whole scope. awaitAll keeps input order and filterNotNull drops the
        // failures: three VCs with the second invalid give two plans.
        val insertionPlans = coroutineScope {
            vcJWSList.map { vc ->
                async {
                    try {
                        computeInsertionPlan(vc, dataProvider, user, date)
                    } catch (e: Throwable) {
                        Timber.w(e, "The VC failed validation")
                        null
                    }
                }
            }
                .awaitAll()
                .filterNotNull()
        }

        // Runs even when every VC failed, passing an empty list and a no-op callback.
        fhirRecordsDataStoreRepository.insertVCPlans(insertionPlans, {}, dataGroupState)
    }

    /**
     * Requires iat and iss and leaves sub optional. The digest covers only the vc claim,
     * re-serialized by Moshi and then JCS-canonicalized, so differing key order or spacing in that
     * claim yields the same digest.
     */
    private fun parseVcData(vcJWS: JWSObject): VCDataWithDigest {
        val moshi = Moshi.Builder().build()

        val token = moshi.adapter(VerifiableCredentialJWT::class.java).fromJson(vcJWS.payload.toString())
            ?: throw (Exception("JWS payload is malformed"))

        // NOTE: We do not enforce expiration date checks
        val iat = token.iat ?: throw (Exception("JWS payload is malformed"))

        val sub = token.sub?.let {
            stripQuery(it)
        }
        val iss = token.iss?.let {
            stripQuery(it)
        } ?: throw (Exception("Missing issuer DID"))

        // Debug log of the vc claim as Moshi serializes it.
        Timber.d(moshi.adapter(VerifiableCredentialJWTVC::class.java).toJson(token.vc))

        // The stored raw bytes are the whole compact JWS, not just the vc claim.
        val rawVCBytes = vcJWS.serialize().toByteArray()

        // The Buffer collects Moshi's JSON output, and readByteArray drains it into the
        // canonicalizer.
        val canonVCBytes = okio.Buffer()
            .also { sink ->
                moshi.adapter(VerifiableCredentialJWTVC::class.java).toJson(sink, token.vc)
            }

        // canonicalize and sha256 it to get the "digest"
        val digest = org.erdtman.jcs.JsonCanonicalizer(canonVCBytes.readByteArray())
            .encodedUTF8
            .let {
                CryptoHelpers.sha256(it)
            }

        return VCDataWithDigest(
            rawVCBytes,
            digest,
            token.vc.type,
            iat,
            sub,
            iss
        )
    }

    /** A SMART Health Card's stored form: its JWS, the digest of its canonical vc claim, its types, nbf (or iat) and issuer. */
    private fun parseShcData(card: SMARTHealthCardVerifiableCredential): VCDataWithDigest {
        val payload = card.getJWTPayload()
        // The vc claim is taken as raw JSON from the decoded payload rather than from the typed
        // payload object, so the digest follows the card's own JSON.
        val vc = Json.parseToJsonElement(SMARTHealthCardVerifiableCredential.decodePayload(card.jwt)).jsonObject["vc"].toString()
        val digest = CryptoHelpers.sha256(org.erdtman.jcs.JsonCanonicalizer(vc).encodedUTF8)
        // Health cards carry no subject here, so sub is always null.
        return VCDataWithDigest(card.jwt.toByteArray(), digest, payload.vc.types, payload.getTimestamp(), null, stripQuery(payload.iss))
    }

    // Keeps only the part before the first "?"
    private fun stripQuery(s: String): String {
        // Logs every identifier at debug level before stripping.
        Timber.d(s)
        // For "did:web:x?v=1" this returns "did:web:x"; a string without "?" comes back unchanged.
        return s.split("?")[0]
    }
}
