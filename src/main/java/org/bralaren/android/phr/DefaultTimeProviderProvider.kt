/*
 * Creates a new DefaultTimeProvider on each call and registers it with ServiceLocatorImpl as the
 * time provider before returning it.
 */
package org.bralaren.android.phr

import org.bralaren.android.common.time.provider.DefaultTimeProvider

internal object DefaultTimeProviderProvider : () -> DefaultTimeProvider {

    override fun invoke(): DefaultTimeProvider {
        return DefaultTimeProvider().also {
            ServiceLocatorImpl.instance.setTimeProvider(it)
        }
    }
}
