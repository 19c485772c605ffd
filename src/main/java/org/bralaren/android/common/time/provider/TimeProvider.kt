/*
 * Source of the current time, which SynchronizedTime reads through its registered instance.
 */
package org.bralaren.android.common.time.provider

import java.util.Date

interface TimeProvider {
    fun now(): Date
}
