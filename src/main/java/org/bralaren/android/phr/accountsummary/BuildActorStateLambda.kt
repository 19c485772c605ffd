package org.bralaren.android.phr.accountsummary

/**
 * Builds the state machine from the current internal state via createStateMachine.
 */
internal suspend fun buildActorStateLambda(state: GetAccountSummaryInfoUseCase.AccountSummaryInfoActor.InternalState) = GetAccountSummaryInfoUseCase.AccountSummaryInfoActor.createStateMachine(state)
