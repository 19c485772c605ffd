/*
 * Each of the two actions sets isLoading, does its repository work in one coroutine on the IO
 * dispatcher, publishes the outcome to a LiveData on the main thread and then clears isLoading.
 * load fills detail; updateConnection fills result, which the screen observes to learn whether a
 * disconnect or reconnect succeeded.
 */
package org.bralaren.android.phr.ui.cloudconnection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.cloudsharing.repository.CloudStorageRepository
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.user.User

/**
 * Loads one cloud connection with its partner and shared data types, and disconnects or reconnects
 * it. Disconnecting removes the user's data at the partner's cloud storage and marks the connection
 * expired; reconnecting puts it back to registration, which the authorization worker completes.
 */
class CloudConnectionDetailViewModel(
    private val cloudStorageRepository: CloudStorageRepository,
    private val dataGroupRepository: DataGroupRepository
) : ViewModel() {
    /**
     * Null both before the first load and when no connection exists for the user and partner.
     */
    private val _detail = MutableLiveData<CloudConnectionDetailModel?>()
    val detail: LiveData<CloudConnectionDetailModel?> = _detail
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading
    /**
     * Null until the first updateConnection finishes; after that it holds a success or the
     * exception thrown.
     */
    private val _result = MutableLiveData<Result<Unit>?>()
    val result: LiveData<Result<Unit>?> = _result

    fun load(userId: Identifier<User>, partnerId: Identifier<CloudSharingPartner>) {
        _isLoading.value = true
        viewModelScope.launch {
            _detail.value = withContext(Dispatchers.IO) {
                // No stored connection makes the whole block null, so detail becomes null rather
                // than a partial model.
                cloudStorageRepository.getCloudConnection(partnerId, userId)?.let { connection ->
                    val partner = cloudStorageRepository.getCloudSharingPartner(partnerId)
                    val group = dataGroupRepository.getReadDataGroupById(connection.readDataGroupIdentifier)
                    // A missing read group gives an empty scope list, so dataTypes is empty rather
                    // than the load failing.
                    val scopes = group?.let { dataGroupRepository.getAllowedScopes(it) }.orEmpty()
                    // A missing partner shows as empty name and logo; scopes sharing one data type
                    // collapse into one entry of the set.
                    CloudConnectionDetailModel(connection, partner?.name.orEmpty(), partner?.logoUri.orEmpty(), scopes.map { it.dataType }.toSet())
                }
            }
            _isLoading.value = false
        }
    }

    fun updateConnection(connection: CloudConnection, active: Boolean) {
        _isLoading.value = true
        viewModelScope.launch {
            // runCatching turns any exception from either repository call into a failure Result
            // instead of ending the coroutine.
            _result.value = withContext(Dispatchers.IO) {
                runCatching {
                    // Delete runs before the state change, so if it throws, the connection is
                    // never marked EXPIRED.
                    if (!active) cloudStorageRepository.deleteCloudConnection(connection.userIdentifier, connection.partnerId)
                    // true goes back to NEEDS_REGISTRATION, false goes to EXPIRED; the rest of the
                    // connection is copied unchanged.
                    val state = if (active) CloudConnectionState.NEEDS_REGISTRATION else CloudConnectionState.EXPIRED
                    cloudStorageRepository.updateCloudConnection(connection.copy(state = state))
                }
            }
            _isLoading.value = false
        }
    }
}
