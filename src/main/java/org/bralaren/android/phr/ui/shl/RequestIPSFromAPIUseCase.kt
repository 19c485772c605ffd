/*
 * Requests an IPS for the user as the generation wizard sets it up: the summary is generated from
 * the user's records of the chosen types, titled, then stored with a passcode and an expiry on the
 * IPS store, which answers with its SMART Health Link; the link is kept in the user's wallet. Each step is reported as an IpsState; a
 * generation that was stopped ends the flow without a state.
 */
package org.bralaren.android.phr.ui.shl

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Composition
import org.hl7.fhir.r4.model.Organization
import org.hl7.fhir.r4.model.Patient
import org.bralaren.android.phr.data.healthcards.HealthCardsDataSourceRepository
import org.bralaren.android.phr.data.healthcards.SHLBundle
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.ips.CreateSHLResponse
import org.bralaren.android.phr.data.fhir.ips.generator.GenerateIPSUseCase
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.service.ips.IPSStoreUseCase

class RequestIPSFromAPIUseCase(
    private val generateIPSUseCase: GenerateIPSUseCase,
    private val ipsStoreUseCase: IPSStoreUseCase,
    private val healthCardsDataSourceRepository: HealthCardsDataSourceRepository,
) {
    /** The record types the user can choose for the summary. */
    enum class ResourceTypes(val dataType: DataType) {
        Allergies(DataType.ClinicalResource.AllergyIntoleranceResource),
        Medications(DataType.ClinicalResource.MedicationResource),
        Conditions(DataType.ClinicalResource.ConditionsResource),
        Immunizations(DataType.ClinicalResource.ImmunizationsResource),
        Procedures(DataType.ClinicalResource.ProceduresResource),
        LabResults(DataType.ClinicalResource.LaboratoryResultsResource),
        Vitals(DataType.ClinicalResource.ClinicalVitalsResource),
        CarePlans(DataType.ClinicalResource.CarePlanResource),
    }

    sealed class IpsState(val message: String?) {
        object Uploading : IpsState(null)
        class ShlGenerated(val response: CreateSHLResponse) : IpsState(null)
        class Success(val response: CreateSHLResponse) : IpsState(null)
        sealed class Failure(val throwable: Throwable, val description: String) : IpsState(throwable.message ?: description)
        /** The summary could not be built from the records. */
        class GenerationError(throwable: Throwable) : Failure(throwable, "IPS generation failed")
        /** The store could not be reached, or refused the summary. */
        class ApiInsertionError(throwable: Throwable) : Failure(throwable, "IPS store request failed")
        /** The store took the summary but gave back no readable link. */
        class ApiGenerationError(throwable: Throwable) : Failure(throwable, "IPS store returned no link")
    }

    fun requestIps(
        userId: Identifier<User>,
        resourceTypes: List<ResourceTypes>,
        title: String,
        passCode: String,
        expiresAt: Long,
        context: Context
    ): Flow<IpsState> = flow {
        val bundle = try {
            generateIPSUseCase.generateIps(userId, resourceTypes.map { it.dataType }, context) ?: return@flow
        } catch (e: Exception) {
            emit(IpsState.GenerationError(e))
            return@flow
        }
        if (title.isNotBlank()) ((bundle as Bundle).entryFirstRep.resource as Composition).title = title
        emit(IpsState.Uploading)
        val response = try {
            ipsStoreUseCase.storeIPS(bundle, passCode, expiresAt)
        } catch (e: SHLError.EmptyResponse) {
            emit(IpsState.ApiGenerationError(e))
            return@flow
        } catch (e: SHLError.SerializationError) {
            emit(IpsState.ApiGenerationError(e))
            return@flow
        } catch (e: Exception) {
            emit(IpsState.ApiInsertionError(e))
            return@flow
        }
        emit(IpsState.ShlGenerated(response))
        val resources = (bundle as Bundle).entry.map { it.resource }
        healthCardsDataSourceRepository.saveHealthCard(userId, SHLBundle(SHLType.IPS, response.id,
            (bundle.entryFirstRep.resource as Composition).title, response.smartHealthLink, System.currentTimeMillis(), expiresAt,
            resources.filterIsInstance<Patient>().firstOrNull()?.nameFirstRep?.nameAsSingleString ?: "",
            resources.filterIsInstance<Organization>().firstOrNull()?.name ?: "", null, null))
        emit(IpsState.Success(response))
    }

    fun stop() = generateIPSUseCase.stopGeneration()
}
