/*
 * View model of the unreadable-records screen, BrowseUnreadableResourcesFragment, built by
 * AppViewModelFactory around its use case.
 */
package org.bralaren.android.phr.ui.browse

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import org.bralaren.android.phr.browse.UnreadableResourcesForBrowsingModel
import org.bralaren.android.phr.browse.UnreadableResourcesUseCase

class BrowseUnreadableResourcesViewModel(
    val unreadableResourcesUseCase: UnreadableResourcesUseCase
) : ViewModel() {
    private var unreadableResources: LiveData<UnreadableResourcesForBrowsingModel>? = null

    /** The user's unreadable records by provider, followed while the screen observes them. */
    fun getUnreadableResources(context: Context): LiveData<UnreadableResourcesForBrowsingModel> =
        unreadableResources ?: unreadableResourcesUseCase.observeUnreadableResources(context.applicationContext)
            .asLiveData().also { unreadableResources = it }
}
