/*
 * Stores one optional LaunchContext, with save, clear and a presence check, plus install referrer
 * lookups.
 */
package org.bralaren.android.phr.data.launchcontext

interface LaunchContextRepository {
    fun hasLaunchContext(): Boolean
    fun save(launchContext: LaunchContext)
    val launchContext: LaunchContext?
    fun clear()
    suspend fun getInstallReferrerType(): InstallReferrerType
    suspend fun saveReferrerDetailsIfNeeded()
}
