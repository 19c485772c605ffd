/*
 * Computes each next internal state by handing the current state and action to Store.applyAction.
 */
package org.bralaren.android.phr.accountsummary

internal suspend fun buildActorReducerLambda(state: GetAccountSummaryInfoUseCase.Store.InternalState, action: GetAccountSummaryInfoUseCase.Store.Action): GetAccountSummaryInfoUseCase.Store.InternalState = GetAccountSummaryInfoUseCase.Store.applyAction(state, action)
