/*
 * Checks STU3 FHIR resources from BlueButtonSTU3 providers. Generic checks run first on the Java
 * type, the id and the date, then the record-type rules from ResourceRules. Each generic check
 * stops at its first failure and returns a one-element error list. Only a resource that passes all
 * of them, and whose class matches the requested record type, reaches the ResourceRules checks.
 */
package org.bralaren.android.phr.data.fhir.datastore.resourcevalidator

import app.validation.ValidationError
import app.validation.rules.ResourceRules
import org.hl7.fhir.dstu3.model.BaseResource
import org.hl7.fhir.dstu3.model.Coverage
import org.hl7.fhir.dstu3.model.ExplanationOfBenefit
import org.hl7.fhir.dstu3.model.Patient
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.fhir.util.dateIsMissing
import timber.log.Timber

class STU3ResourceValidator: HAPIFHIRResourceValidator {
    /**
     * Only the BlueButtonSTU3 provider type is accepted; every other type gives false.
     */
    override fun isSupported(provider: DataProvider): Boolean {
        return when (provider.providerType) {
            DataProviderType.BlueButtonSTU3 -> true
            else -> false
        }
    }

    override fun validate(
        resource: IBaseResource,
        recordType: FHIRRecordType,
        allowFragmentIds: Boolean,
    ): List<ValidationError> {
        // Non-BaseResource objects fail here, before the id check, because the id and date checks
        // need BaseResource members.
        if (resource !is BaseResource) {
            return listOf(ValidationError.INCORRECT_TYPE)
        }
        // Gives ID_MISSING when either idElement or its idPart is null.
        resource.idElement?.idPart ?: return listOf(ValidationError.ID_MISSING)
        // For example, an idPart of "p1#frag" is rejected unless allowFragmentIds is true.
        if (! allowFragmentIds && resource.idElement.idPart.contains("#")) { return listOf(ValidationError.INVALID_ID) }
        
        try {
            // Any Throwable from the date check is logged and reported as DATE_MISSING, so
            // validation does not crash on a malformed date.
            if (resource.dateIsMissing()) { return listOf(ValidationError.DATE_MISSING) }
        } catch (t: Throwable) {
            Timber.e(t)
            return listOf(ValidationError.DATE_MISSING)
        }

        // Both cases end in INCORRECT_TYPE: an unsupported record type, or a resource whose class
        // does not match the requested type (for example, a Coverage passed as Patient makes
        // castResource return null).
        when (recordType) {
            FHIRRecordType.Patient -> {
                val patient = castResource(resource = resource, theType = Patient::class.java)
                patient?.let {
                    return ResourceRules.companion.patientErrors(it)
                }
            }
            FHIRRecordType.Coverage -> {
                val item = castResource(resource = resource, theType = Coverage::class.java)
                item?.let {
                    return ResourceRules.companion.coverageErrors(it)
                }
            }
            FHIRRecordType.ExplanationOfBenefit -> {
                val item = castResource(resource = resource, theType = ExplanationOfBenefit::class.java)
                item?.let {
                    return ResourceRules.companion.eobErrors(it)
                }
            }
            else -> {}
        }

        return listOf(ValidationError.INCORRECT_TYPE)
    }

    // Returns the resource as theType, or null when it is not of that type
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseResource> castResource(resource: IBaseResource, theType: Class<T>): T? {
        // isAssignableFrom also accepts subclasses of theType, so the unchecked cast cannot fail
        // at runtime.
        return if (theType.isAssignableFrom(resource.javaClass)) resource as T else null
    }
}
