package org.bralaren.android.phr.sync

import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues
import org.bralaren.android.phr.data.fhir.datastore.resourcevalidator.HAPIFHIRResourceValidatorFactory
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchDataSourceRepository
import org.bralaren.android.phr.data.fhir.util.patientDOB
import org.bralaren.android.phr.data.fhir.util.patientName
import org.bralaren.android.phr.provider.auth.AuthException
import org.bralaren.android.phr.util.AuthorizationServiceFactory

/**
 * A simple use case to fetch a data record and get patient profile data from
 * a FHIR-compliant data provider.
 *
 * This will include the person's name and birth date.
 */
class FetchPatientResourceUseCase(
    private val fhirFetchDataSourceRepository: FHIRFetchDataSourceRepository,
    private val authorizationServiceFactory: AuthorizationServiceFactory,
    private val validatorFactory: HAPIFHIRResourceValidatorFactory,
    private val conformanceDeviationManager: ConformanceDeviationManager?,
) {
    /**
     * Fetches the patient resource of the data provider, validates it and returns
     * the patient's name and birth date.
     */
    suspend fun fetchPatientResource(
        dataProvider: DataProvider,
        authStateHolder: AuthStateHolder,
    ): PatientResourceValues {
        val authService = authorizationServiceFactory.createService(dataProvider)

        // A null fetch result becomes a ConfigurationException inside the try, so it passes
        // through the same conformance-deviation check as a thrown fetch error.
        val patientResource: IBaseResource = try {
            fhirFetchDataSourceRepository.fetchPatientResource(
                dataProvider,
                authService,
                authStateHolder
            ) ?: throw AuthException.ConfigurationException("No patient resource found")
        } catch (e: Throwable) {
            // A tolerated failure returns placeholder values at once and skips validation.
            return handleFetchFailure(dataProvider, e)
        }
        // validate to make sure we have a patient resource that's right
        val issues = validatorFactory.getValidator(dataProvider).validate(
            patientResource, FHIRRecordType.Patient, false,
        )
        // Any validation issue rejects the resource. These exceptions are thrown outside the try,
        // so conformance deviations never excuse them.
        if (issues.isNotEmpty())
            throw AuthException.ConfigurationException("Patient resource was invalid: 2")

        // A name is required, while the birth date may be null.
        val name = patientResource.patientName
            ?: throw AuthException.ConfigurationException("Patient resource was invalid: 1")

        val dob = patientResource.patientDOB
        return PatientResourceValues(name, dob)
    }

    /**
     * Rethrows the failure unless the conformance deviations of the data provider
     * allow a missing patient resource.
     */
    private fun handleFetchFailure(
        dataProvider: DataProvider,
        storedException: Throwable,
    ): PatientResourceValues {
        // Without a manager, every fetch failure is rethrown.
        if (conformanceDeviationManager == null) throw storedException
        if (!conformanceDeviationManager.allowsMissingPatientResource(dataProvider)) throw storedException
        // Placeholder values for an allowed missing resource: name "No Patient" and no birth date.
        return PatientResourceValues("No Patient", null)
    }
}
