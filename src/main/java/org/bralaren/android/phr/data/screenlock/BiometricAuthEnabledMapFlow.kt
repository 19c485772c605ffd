package org.bralaren.android.phr.data.screenlock

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Class to map a Flow of ScreenLock to a Flow of Boolean representing whether biometric authentication is enabled.
 *
 * @property upstream the upstream flow to be mapped
 */
class BiometricAuthEnabledMapFlow(private val upstream: Flow<ScreenLock?>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(BiometricAuthEnabledMapCollector(collector, this))
}
