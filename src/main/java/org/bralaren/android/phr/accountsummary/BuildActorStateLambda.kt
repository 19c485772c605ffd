package org.bralaren.android.phr.accountsummary

/**
 * Maps the current internal state to the summary the state machine sends (toAccountSummaryState).
 */
internal suspend fun buildActorStateLambda(state: GetAccountSummaryInfoUseCase.Store.InternalState) = GetAccountSummaryInfoUseCase.Store.toAccountSummaryState(state)
