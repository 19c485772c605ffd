/*
 * Screen-scoped state of the add-health-data screen that the consent check reads and sets.
 */
package org.bralaren.android.phr.ui.addhealthdata

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SharedViewModel : ViewModel() {
    /** True once the user agreed, on this screen, to add data while a sharing operation runs. */
    val sharingState = MutableLiveData(false)
}
