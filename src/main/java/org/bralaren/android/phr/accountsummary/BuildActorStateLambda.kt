package org.bralaren.android.phr.accountsummary

/**
 * Builds the state machine from the current internal state via createStateMachine.
 */
internal suspend fun buildActorStateLambda(state: GetAccountSummaryInfoUseCase.Store.InternalState) = GetAccountSummaryInfoUseCase.Store.createStateMachine(state)
