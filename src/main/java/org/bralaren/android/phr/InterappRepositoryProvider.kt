/*
 * Obtains an InterappRepository from ServiceLocatorImpl for the given context, registers it
 * through the matching setter and returns that same reference to the caller.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.interapp.repository.InterappRepository

internal class InterappRepositoryProvider(private val context: Context): () -> InterappRepository {
    override fun invoke(): InterappRepository {
        val interappRepository = ServiceLocatorImpl.instance.provideInterappRepository(context)
        ServiceLocatorImpl.instance.setInterappRepository(interappRepository)
        return interappRepository
    }
}
