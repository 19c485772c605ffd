/*
 * Fetches one user's mHealth data from one provider and stores it: the provider's shim prepares
 * the requests (everything, or only what is newer than the last stored fetch when the shim fetches
 * incrementally), the fetch repository collects their pages, and the data store encrypts and
 * saves each record. FetchMHealthWorker runs it; Errors.Terminal ends the work, Errors.NonTerminal
 * asks for a retry.
 */
package org.bralaren.android.phr.worker.datafetch

import android.content.Context
import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.time.SynchronizedTimeError
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.mhealth.dao.EncryptedMHealthRecordDao
import org.bralaren.android.phr.data.mhealth.datastore.MHealthDataStoreRepository
import org.bralaren.android.phr.data.mhealth.fetch.MHealthFetchRepository
import org.bralaren.android.phr.data.mhealth.fetch.MHealthPreparedFetch
import org.bralaren.android.phr.data.mhealth.models.BaseMHealthIndividualResource
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimFactory
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.util.AuthorizationServiceFactory

class FetchService(
    private val shimFactory: MHealthShimFactory,
    private val fetchRepository: MHealthFetchRepository,
    private val dataStoreRepository: MHealthDataStoreRepository,
    private val dataGroupRepository: DataGroupRepository,
    private val encryptedMHealthRecordDao: EncryptedMHealthRecordDao,
    private val authorizationServiceFactory: AuthorizationServiceFactory,
) {

    sealed class Errors(cause: Throwable) : Exception(cause) {
        /** Retrying cannot help (no shim, no sign-in, bad configuration or response). */
        class Terminal(cause: Throwable) : Errors(cause)
        /** The connection or the clock failed; a later attempt may succeed. */
        class NonTerminal(cause: Throwable) : Errors(cause)
    }

    suspend fun fetch(userId: Identifier<User>, providerId: Identifier<DataProvider>, context: Context) {
        try {
            val (provider, shim) = shimFactory.shimForProviderId(providerId)
            if (!shim.isEnabled) {
                throw Errors.Terminal(MHealthShimError.ShimMisconfigurationEncountered("Shim disabled for $providerId"))
            }
            val fetchTime = SynchronizedTime.getTime()
            // Taken before the records are prepared, so the store refuses plans made for read
            // groups that changed meanwhile.
            val readDataGroupState = dataGroupRepository.getReadDataGroupState()
            val authService = authorizationServiceFactory.createServiceForContext(context, provider)
            try {
                @Suppress("UNCHECKED_CAST")
                val fetches = (if (shim.isIncremental()) {
                    shim.fetchResourcesSince(provider, userId, encryptedMHealthRecordDao.getLastFetchTime(userId, providerId), authService)
                } else {
                    shim.fetchResources(provider, userId, authService)
                }) as List<MHealthPreparedFetch>

                val plans = fetches.flatMap { fetch ->
                    fetchRepository.fetchPages(fetch)
                        .flatMap { page -> page.results.filterIsInstance<BaseMHealthIndividualResource>() }
                        .flatMap { resource ->
                            dataStoreRepository.insertResource(resource, fetch.dataType, fetchTime, provider, userId)
                        }
                }
                dataStoreRepository.insertPlans(plans, readDataGroupState)
            } finally {
                authService.dispose()
            }
        } catch (error: MHealthShimError) {
            throw Errors.Terminal(error)
        } catch (error: HTTPServiceException.ConnectionError) {
            throw Errors.NonTerminal(error)
        } catch (error: HTTPServiceException.TimeoutException) {
            throw Errors.NonTerminal(error)
        } catch (error: HTTPServiceException.UnknownHostError) {
            throw Errors.NonTerminal(error)
        } catch (error: SynchronizedTimeError) {
            throw Errors.NonTerminal(error)
        } catch (error: HTTPServiceException) {
            // An answer that was refused, empty or could not be read (the shim's deserializer
            // failing inside the HTTP service)
            throw Errors.Terminal(error)
        }
    }
}
