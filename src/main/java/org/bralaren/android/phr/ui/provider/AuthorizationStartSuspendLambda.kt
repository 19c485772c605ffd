/*
 * Wraps a suspending call that asks the fragment's auth view model to start authorization for the
 * user and provider named in a ProviderDetailInfo.
 */
package org.bralaren.android.phr.ui.provider

import kotlinx.coroutines.CoroutineScope
import org.bralaren.android.phr.providerdetail.ProviderDetailInfo

private class AuthorizationStartSuspendLambda(
    private val info: ProviderDetailInfo,
    private val fragment: ProviderDetailFragment
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.authViewModel.start(info.user.identifier, info.provider.identifier)
    }
}
