/*
 * The two states a screen lock can report: locked or unlocked.
 */
package org.bralaren.android.phr.data.screenlock

enum class ScreenLockStatus {
    LOCKED,
    UNLOCKED
}
