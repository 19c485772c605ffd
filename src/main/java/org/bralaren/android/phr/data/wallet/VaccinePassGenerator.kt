/*
 * Reads what a vaccination pass in an external wallet shows from a SMART Health Card: the QR code
 * texts of the credential, the patient's name and date of birth, and one record per immunization
 * in the card's FHIR R4 bundle, with the vaccine's manufacturer from the CVX table when it is known.
 */
package org.bralaren.android.phr.data.wallet

import android.content.Context
import ca.uhn.fhir.context.FhirVersionEnum
import java.time.LocalDate
import java.util.Date
import org.bralaren.android.common.time.dates.toLocalDate
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.vaccine.VaccineRepository
import org.bralaren.commonhealth.commontrust.qrcodegenerator.SMARTHealthCardQRCodeGenerator
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Immunization
import org.hl7.fhir.r4.model.Patient

/** A SMART Health Card that cannot be read or turned into QR code texts. */
class ShcException(message: String, cause: Throwable? = null) : Exception(message, cause)

/**
 * Each part is null when the patient's first listed name lacks it; givenName joins all given parts
 * with spaces, so given ["Ana", "Maria"] gives "Ana Maria".
 */
data class PatientName(val givenName: String?, val familyName: String?, val fullName: String?)

data class QRCodeSet(val codes: List<String>)

/**
 * manufacturer is never null: it falls back to the immunization's own manufacturer display and
 * then to an empty string.
 */
data class VaccinationRecord(
    val code: String,
    val dateTime: LocalDate,
    val lotNumber: String?,
    val manufacturer: String,
    val provider: String?,
)

data class VaccinePassInfo(
    val qrCodeSet: QRCodeSet,
    val patientName: PatientName,
    val dateOfBirth: Date?,
    val vaccinationRecords: List<VaccinationRecord>,
)

/**
 * Keeps no state beyond the QR code generator; each method reads the bundle from the credential
 * again on every call.
 */
class VaccinePassGenerator(
    private val qrCodeGenerator: SMARTHealthCardQRCodeGenerator = SMARTHealthCardQRCodeGenerator()
) {
    @Throws(ShcException::class)
    private fun readBundle(credential: SMARTHealthCardVerifiableCredential, fhirContextFactory: FHIRContextFactory): Bundle =
        try {
            // Turns the credential's embedded bundle back into JSON text and parses it with an R4
            // parser; any exception along this chain, a missing field included, is wrapped as
            // ShcException.
            fhirContextFactory.getContextForVersion(FhirVersionEnum.R4).newJsonParser().parseResource(
                Bundle::class.java, credential.getJWTPayload().vc.credentialSubject.fhirBundle.toString()
            )
        } catch (e: Exception) {
            throw ShcException("The SHC's FHIR bundle cannot be read", e)
        }

    /** True when the card's bundle holds a patient and at least one immunization. */
    fun isSupported(credential: SMARTHealthCardVerifiableCredential, fhirContextFactory: FHIRContextFactory): Boolean {
        val resources = try {
            readBundle(credential, fhirContextFactory).entry.map { it.resource }
        } catch (e: ShcException) {
            // A bundle that cannot be read counts as unsupported rather than an error, so
            // isSupported does not throw ShcException for it.
            return false
        }
        // Both kinds only have to appear somewhere among the entries; their order and number do
        // not matter.
        return resources.any { it is Patient } && resources.any { it is Immunization }
    }

    /**
     * Builds all the QR code texts only to count them, so it costs as much as making them and can
     * fail with the same ShcException.
     */
    @Throws(ShcException::class)
    fun countQrCodes(credential: SMARTHealthCardVerifiableCredential): Int = qrCodes(credential).size

    @Throws(ShcException::class)
    private fun qrCodes(credential: SMARTHealthCardVerifiableCredential): List<String> =
        try {
            qrCodeGenerator.toPayloads(credential)
        } catch (e: Exception) {
            throw ShcException("QR codes cannot be made from the SHC", e)
        }

    @Throws(ShcException::class)
    suspend fun generatePassInfo(
        context: Context,
        credential: SMARTHealthCardVerifiableCredential,
        fhirContextFactory: FHIRContextFactory,
        vaccineRepository: VaccineRepository,
    ): VaccinePassInfo {
        // Unlike in isSupported, a bundle that cannot be read is not caught here and reaches the
        // caller as ShcException.
        val resources = readBundle(credential, fhirContextFactory).entry.map { it.resource }
        // Only the first Patient entry is used; any later ones are ignored.
        val patient = resources.filterIsInstance<Patient>().firstOrNull()
            ?: throw ShcException("The SHC has no patient")
        // nameFirstRep yields an empty name for a patient with none, so the name fields below
        // become null instead of failing.
        val name = patient.nameFirstRep
        // One record per Immunization, in bundle order; a single immunization without a code or
        // date fails the whole pass, not only its own record.
        val records = resources.filterIsInstance<Immunization>().map { immunization ->
            val code = immunization.vaccineCode.codingFirstRep.code
                ?: throw ShcException("An immunization has no vaccine code")
            val date = immunization.occurrenceDateTimeType?.value
                ?: throw ShcException("An immunization has no date")
            // A numeric code such as "208" is looked up as vaccine 208; a non-numeric code, an
            // unknown vaccine or one without a manufacturer falls back to the immunization's
            // manufacturer display. The provider is the first performer's actor display, null when
            // there is none.
            VaccinationRecord(
                code = code,
                dateTime = date.toLocalDate(),
                lotNumber = immunization.lotNumber,
                manufacturer = code.toIntOrNull()?.let { vaccineRepository.getVaccine(it)?.manufacturer }
                    ?: immunization.manufacturer?.display ?: "",
                provider = immunization.performerFirstRep.actor?.display,
            )
        }
        // The QR codes are made only after the bundle and all records are read, so a card with a
        // bad immunization fails before the generator runs.
        return VaccinePassInfo(
            qrCodeSet = QRCodeSet(qrCodes(credential)),
            patientName = PatientName(
                givenName = name.given.takeIf { it.isNotEmpty() }?.joinToString(" ") { it.value },
                familyName = name.family,
                fullName = name.text,
            ),
            dateOfBirth = patient.birthDate,
            vaccinationRecords = records,
        )
    }
}
