package org.bralaren.android.phr.ui.healthcard.scan

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/** Where the scanner screen goes once a scan is checked. */
object ScanNavigation {
    private class ToPasscodeEntry(
        val index: Int,
        val labels: Array<String>,
        val documentTypes: Array<String>,
    ) : NavDirections {
        override val actionId = R.id.scan_to_passcode_entry

        override val arguments: Bundle
            get() = Bundle().apply {
                putInt("index", index)
                putStringArray("labels", labels)
                putStringArray("documentTypes", documentTypes)
            }
    }

    fun toVerifiedResult(): NavDirections = ActionOnlyNavDirections(R.id.scan_to_verified_result)

    fun toPasscodeEntry(index: Int, labels: Array<String>, documentTypes: Array<String>): NavDirections =
        ToPasscodeEntry(index, labels, documentTypes)
}
