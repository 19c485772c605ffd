/*
 * Names the three updates-screen kinds; @Keep stops code shrinking from removing or renaming them.
 */
package org.bralaren.android.phr.ui.updates

import androidx.annotation.Keep

@Keep
enum class UpdatesFragmentFlavor {
    MAIN,
    ALL_UPDATES,
    PROVIDER_UPDATES
}
