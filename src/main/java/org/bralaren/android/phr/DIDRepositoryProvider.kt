/*
 * Asks ServiceLocatorImpl for a DIDRepository for the context, then stores that same object back
 * through its setter and returns it.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.did.DIDRepository

internal class DIDRepositoryProvider(private val context: Context) : () -> DIDRepository {
    override fun invoke(): DIDRepository {
        val didRepository = ServiceLocatorImpl.instance.provideDidRepository(context)
        ServiceLocatorImpl.instance.setDidRepository(didRepository)
        return didRepository
    }
}
