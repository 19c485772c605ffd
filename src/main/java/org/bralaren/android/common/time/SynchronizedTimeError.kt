/*
 * Errors for synchronized time, where SyncRequired means no synchronized time is available.
 */
package org.bralaren.android.common.time

sealed class SynchronizedTimeError(msg: String?) : Exception(msg) {
        class SyncRequired(msg: String? = null) : SynchronizedTimeError(msg)
}
