/*
 * Passes straight through to ScreenLockRepository to grant, check and read a timed screen-lock
 * exemption; only the check does not suspend.
 */
package org.bralaren.android.phr.data.screenlock

class ScreenLockExemptionUseCase(private val screenLockRepository: ScreenLockRepository) {

    suspend fun grantExemption(exemptionDurationSeconds: Long) = screenLockRepository.grantExemption(exemptionDurationSeconds)
    
    fun isExemptionActive() = screenLockRepository.isExemptionActive()
    
    suspend fun getExemption() = screenLockRepository.getExemption()

    companion object
}
