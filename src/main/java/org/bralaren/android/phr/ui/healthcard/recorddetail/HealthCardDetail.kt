package org.bralaren.android.phr.ui.healthcard.recorddetail

import android.content.Context
import java.util.Date
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialJWT

/** One stored health card as the record detail screen shows it: its contents and its issuer. */
data class HealthCardDetail(
    val record: HealthCardRecord,
    val issuer: IssuerSummary,
)

/**
 * The contents of a health card, read from the FHIR bundle of its credential subject: the
 * patient's name and one entry per other resource.
 */
data class HealthCardRecord(
    val patientName: String?,
    val expirationDate: Date?,
    val entries: List<Entry>,
    val number: String,
    val description: String,
) {
    data class Entry(
        val code: String,
        val title: String?,
        val note: String?,
        val value: String?,
    )

    companion object {
        fun fromJwt(jwt: VerifiableCredentialJWT, number: String): HealthCardRecord {
            val bundle = jwt.vc.credentialSubject["fhirBundle"] as? Map<*, *>
            return fromBundle(bundle, jwt.exp?.let { Date(it * 1000) }, number, jwt.vc.type.joinToString(", "))
        }

        /** Reads a FHIR bundle given as JSON maps and lists. */
        fun fromBundle(bundle: Map<*, *>?, expirationDate: Date?, number: String, description: String): HealthCardRecord {
            val resources = (bundle?.get("entry") as? List<*>).orEmpty()
                .mapNotNull { (it as? Map<*, *>)?.get("resource") as? Map<*, *> }
            val patient = resources.firstOrNull { it["resourceType"] == "Patient" }
            val entries = resources.filter { it != patient }.map { resource ->
                val coded = (resource["vaccineCode"] ?: resource["code"]) as? Map<*, *>
                val coding = (coded?.get("coding") as? List<*>)?.firstOrNull() as? Map<*, *>
                Entry(
                    code = resource["resourceType"]?.toString() ?: "",
                    title = (coded?.get("text") ?: coding?.get("display") ?: coding?.get("code"))?.toString(),
                    note = resource["lotNumber"]?.toString(),
                    value = (resource["occurrenceDateTime"] ?: resource["effectiveDateTime"]
                        ?: resource["valueString"] ?: resource["status"])?.toString(),
                )
            }
            return HealthCardRecord(
                patientName = patient?.let { patientName(it) },
                expirationDate = expirationDate,
                entries = entries,
                number = number,
                description = description,
            )
        }

        private fun patientName(patient: Map<*, *>): String? {
            val name = (patient["name"] as? List<*>)?.firstOrNull() as? Map<*, *> ?: return null
            val given = (name["given"] as? List<*>).orEmpty().joinToString(" ")
            return listOf(given, name["family"]?.toString().orEmpty())
                .filter { it.isNotBlank() }
                .joinToString(" ")
                .ifBlank { null }
        }
    }
}

object HealthCardFormatter {
    /** The patient's name as the card gives it, or null when the card names nobody. */
    fun formatName(record: HealthCardRecord, context: Context): String? = record.patientName
}
