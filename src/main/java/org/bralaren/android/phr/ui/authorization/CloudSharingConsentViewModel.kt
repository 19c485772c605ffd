package org.bralaren.android.phr.ui.authorization

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import java.util.Date
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.cloudsharing.repository.CloudStorageRepository
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.dataprovider.Site
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.mhealth.datasource.MHealthDataSourceRepository
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.sync.UpsertReadDataGroupUseCase
import org.bralaren.android.phr.worker.cloudsharing.CloudSharingSyncWorker
import org.bralaren.android.phr.worker.cloudsharing.CloudStorageServiceAuthorizationWorker

/**
 * The cloud-sharing consent screen's state. The site named by the screen stands for the partner
 * (same identifier), which would receive the user's blood pressure and heart rate readings, the
 * records the cloud storage takes. Allowing stores the consent and a connection that waits for
 * registration, of a read data group that allows these scopes alone (as a connected app's does) and
 * holds the user's readings of them; it then enqueues the authorization worker, which registers
 * the user with the cloud storage service and marks the connection active, and the sync worker
 * after it. Refusing stores the refused consent only.
 */
class CloudSharingConsentViewModel(
    private val smartDataProviderRepository: SMARTDataProviderRepository,
    private val userRepository: UserRepository,
    private val upsertReadDataGroupUseCase: UpsertReadDataGroupUseCase,
    private val mHealthDataSourceRepository: MHealthDataSourceRepository,
    private val cloudStorageRepository: CloudStorageRepository,
    private val workManager: WorkManager,
) : ViewModel() {

    sealed class ConsentResult {
        /** The consent is stored; the log tells the state of the partner's connection. */
        data class Consented(val providerAuthLog: PartnerAuthLog?) : ConsentResult()

        object Dismissed : ConsentResult()
    }

    data class PartnerAuthLog(val partnerId: Identifier<CloudSharingPartner>, val status: DataProviderAuthStatus)

    private val siteId = MutableLiveData<Identifier<Site>>()

    val siteData: LiveData<SiteConsentData> = siteId.switchMap { id ->
        smartDataProviderRepository.observeSite(id).filterNotNull().map { site ->
            SiteConsentData(site.topLine, site.logoUri ?: "", "", SHARED_SCOPES, Identifier.parse(site.identifier.toString()))
        }.asLiveData()
    }

    fun load(siteId: String) {
        this.siteId.value = Identifier.parse(siteId)
    }

    /**
     * The partner's site deep link is the site's own identifier here, the only thing the screen is
     * opened with; the storage service receives it when the user is registered.
     */
    fun updateConsent(partnerId: Identifier<CloudSharingPartner>, consented: Boolean, onResult: (ConsentResult) -> Unit) {
        viewModelScope.launch {
            val user = userRepository.getCurrentUser()?.identifier ?: return@launch
            val consent = CloudAuthorizationConsent(Identifier.createRandom(), partnerId, user, partnerId.toString(), consented, Date())
            cloudStorageRepository.saveCloudAuthorizationConsent(consent)
            if (!consented) {
                onResult(ConsentResult.Dismissed)
                return@launch
            }
            val connection = cloudStorageRepository.getCloudConnection(partnerId, user)
            val keyset = CryptoHelpers.generateAes256GcmKeysetHandle().publicKeysetHandle
            val group = upsertReadDataGroupUseCase(user, connection?.readDataGroupIdentifier, keyset, SHARED_SCOPES.toSet(), ReadDataGroup.State.active)
            mHealthDataSourceRepository.shareRecords(user, group, keyset, SHARED_SCOPES.toSet())
            cloudStorageRepository.saveCloudConnection(
                CloudConnection(
                    connection?.identifier ?: Identifier.createRandom(), partnerId, user, group, consent.identifier,
                    ByteArray(0), Date(), CloudConnectionState.NEEDS_REGISTRATION
                )
            )
            workManager.beginWith(CloudStorageServiceAuthorizationWorker.createRequest())
                .then(CloudSharingSyncWorker.buildRequest())
                .enqueue()
            onResult(ConsentResult.Consented(PartnerAuthLog(partnerId, DataProviderAuthStatus.needsVerification)))
        }
    }

    suspend fun findSite(appName: String, partnerId: Identifier<CloudSharingPartner>): Site? =
        Identifier.parseOrNull<Site>(partnerId.toString())?.let { smartDataProviderRepository.observeSite(it).first() }

    fun getCloudSharingIdentifier(): Identifier<CloudSharingPartner>? = siteData.value?.partnerId

    companion object {
        private val SHARED_SCOPES = listOf(DataType.OMHealthResource.BloodPressure, DataType.OMHealthResource.HeartRate)
            .map { Scope(it, Scope.Access.READ, null) }
    }
}
