/*
 * Suspending wrapper that initializes the injected MasterKeyProvider each time it is invoked.
 */
package org.bralaren.android.phr

import org.bralaren.android.common.interapp.keystore.MasterKeyProvider

internal class MasterKeyInitializer(private val provider: MasterKeyProvider) {
    suspend operator fun invoke() {
        provider.initialize()
    }
}
