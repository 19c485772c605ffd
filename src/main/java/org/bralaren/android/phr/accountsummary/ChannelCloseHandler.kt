/*
 * Closes the wrapped action channel when invoked: a null cause closes it normally, a throwable
 * closes it as failed.
 */
package org.bralaren.android.phr.accountsummary

import kotlinx.coroutines.channels.SendChannel

internal class ChannelCloseHandler(
    private val channel: SendChannel<GetAccountSummaryInfoUseCase.Store.Action>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        channel.close(cause)
    }
}
