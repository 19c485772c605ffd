package org.bralaren.android.phr.accountsummary

/**
 * Passes each action to applyAction and returns the internal state it yields.
 */
internal suspend fun buildActorReducerLambda(state: GetAccountSummaryInfoUseCase.AccountSummaryInfoActor.InternalState, action: GetAccountSummaryInfoUseCase.AccountSummaryInfoActor.Action): GetAccountSummaryInfoUseCase.AccountSummaryInfoActor.InternalState = GetAccountSummaryInfoUseCase.AccountSummaryInfoActor.applyAction(state, action)
