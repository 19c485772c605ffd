/*
 * Readable-or-unreadable flag that detail fragments read from their navigation arguments.
 */
package org.bralaren.android.phr.ui.resource

import androidx.annotation.Keep

@Keep
enum class ResourceDetailType {
    READABLE,
    UNREADABLE
}
