package org.bralaren.android.phr.data.screenlock

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for mapping ScreenLock object to Boolean indicating whether biometric authentication is enabled.
 *
 * @property downstream The downstream FlowCollector to emit the Boolean values to.
 * @param outer The map flow that created this collector.
 */
class BiometricAuthEnabledMapCollector(
    private val downstream: FlowCollector<Boolean>,
    outer: BiometricAuthEnabledMapFlow
) : FlowCollector<ScreenLock?> {
    override suspend fun emit(value: ScreenLock?) {
        downstream.emit(value?.tinkEncryptedKeysetHandleForBiometric != null)
    }
}
