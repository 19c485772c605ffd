/*
 * Obtains an IdentityTokenRepository from ServiceLocatorImpl for the given context, registers it
 * through setIdentityTokenRepository and returns the same instance, so the locator and caller
 * agree.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.common.interapp.identitytoken.data.repository.IdentityTokenRepository

internal class IdentityTokenRepositoryProvider(private val context: Context) : () -> IdentityTokenRepository {
    override fun invoke(): IdentityTokenRepository {
        val identityTokenRepository = ServiceLocatorImpl.instance.provideIdentityTokenRepository(context)
        ServiceLocatorImpl.instance.setIdentityTokenRepository(identityTokenRepository)
        return identityTokenRepository
    }
}
