/*
 * View model of the unreadable-records screen (J35), built by AppViewModelFactory around its use
 * case. The screen's fragment is not in the tree, so no member of it is called yet.
 */
package org.bralaren.android.phr.ui.browse

import androidx.lifecycle.ViewModel
import org.bralaren.android.phr.browse.UnreadableResourcesUseCase

class BrowseUnreadableResourcesViewModel(
    val unreadableResourcesUseCase: UnreadableResourcesUseCase
) : ViewModel()
