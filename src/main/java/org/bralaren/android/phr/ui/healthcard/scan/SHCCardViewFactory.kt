/*
 * Builds the preview view of a scanned card before it is stored. It reads the JWT payload, turns
 * the credential's FHIR bundle into JSON maps with Moshi, and lets HealthCardRecord.fromBundle
 * pick out the patient name and the entries. These are bound, with the issuer and the issue date,
 * to a new HealthCardComponent.
 */
package org.bralaren.android.phr.ui.healthcard.scan

import android.content.Context
import android.view.View
import com.squareup.moshi.Moshi
import java.text.DateFormat
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.healthcard.HealthCardComponent
import org.bralaren.android.phr.ui.healthcard.HealthCardDetail
import org.bralaren.android.phr.ui.healthcard.HealthCardDetailInfo
import org.bralaren.android.phr.ui.healthcard.HealthCardEntry
import org.bralaren.android.phr.ui.healthcard.HealthCardQrCodes
import org.bralaren.android.phr.ui.healthcard.recorddetail.HealthCardRecord
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential

/** Builds the card view of a scanned SMART Health Card, before it is stored. */
object SHCCardViewFactory {
    fun createView(
        context: Context,
        credential: SMARTHealthCardVerifiableCredential,
        verification: ShcVerification,
        showQrCodes: Boolean,
    ): View {
        val payload = credential.getJWTPayload()
        // The bundle is round-tripped through its string form because fromBundle reads plain maps.
        // A null result from fromJson gives a record with no name and no entries.
        val bundle = Moshi.Builder().build().adapter(Map::class.java)
            .fromJson(payload.vc.credentialSubject.fhirBundle.toString())
        // nbf is preferred over iat. Seconds become ms, so 90 becomes 90000; with neither claim
        // there is no issue date.
        val issued = (payload.nbf ?: payload.iat)?.let { java.util.Date((it * 1000).toLong()) }
        val record = HealthCardRecord.fromBundle(bundle, null, "", payload.vc.types.joinToString(", "))
        val title = record.patientName ?: ""
        // The issuer from iss is shown only for a verified card; any failed check shows the
        // unknown-issuer string instead.
        val issuerName = if (verification is ShcVerification.Verified) payload.iss
            else context.getString(R.string.health_card_unknown_issuer)
        val info = HealthCardDetailInfo(
            title = title,
            lastUpdated = issued,
            issuedDate = issued?.let { DateFormat.getDateInstance().format(it) } ?: "",
            entries = record.entries.map { HealthCardEntry(it.code, it.title, it.value, it.note) },
            cardType = null,
        )
        return HealthCardComponent(context).apply {
            // When QR codes are asked for, an empty list is passed; otherwise null.
            bindDetail(
                HealthCardDetail(info, IssuerSummary.Unknown(issuerName), if (showQrCodes) HealthCardQrCodes(emptyList()) else null),
                null,
            )
        }
    }
}
