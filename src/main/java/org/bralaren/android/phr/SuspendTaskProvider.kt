/*
 * Registers a new SuspendAction with ServiceLocatorImpl as the app initializer.
 */
package org.bralaren.android.phr

internal object SuspendTaskProvider : () -> SuspendTaskProvider.SuspendTaskImpl {
    override fun invoke(): SuspendTaskImpl = SuspendTaskImpl().apply {
        ServiceLocatorImpl.instance.setAppInitializer(this)
    }

    class SuspendTaskImpl: SuspendAction {
        override suspend fun run() {
            // Each run asks the locator to reset its repository.
            ServiceLocatorImpl.instance.resetRepository()
        }
    }
}
