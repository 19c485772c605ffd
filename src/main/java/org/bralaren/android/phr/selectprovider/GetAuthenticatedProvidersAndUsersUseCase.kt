/*
 * Finds which provider/user pairs are currently signed in, by reading stored auth states and
 * provider-auth logs from two repositories. The suspend method checks each auth state against its
 * pair's log once. The Flow recomputes the active logs every time the log repository emits.
 */
package org.bralaren.android.phr.selectprovider

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.user.User

class GetAuthenticatedProvidersAndUsersUseCase(
    private val logRepository: LogRepository,
    private val dataProviderRepository: SMARTDataProviderRepository,
) {
    /**
     * A state is kept only if its pair's auth log is `active` and the AppAuth state reports
     * isAuthorized. A missing log fails the check.
     */
    suspend fun getAuthenticatedProvidersAndUsers(): List<Pair<Identifier<DataProvider>, Identifier<User>>> {
        val authStates: List<SMARTDataProviderAuthState> = dataProviderRepository.getAllAuthStates()
        // Holds whole auth states despite its name; they are reduced to id pairs only at the end.
        val successfullyAuthenticatedUserIds = mutableListOf<SMARTDataProviderAuthState>()
        authStates.forEach { providerAuthState ->
            val providerLog =
                logRepository.getProviderAuthLog(providerAuthState.providerId, providerAuthState.userId)
            // auth log is active and the auth state passes its check
            if (providerLog?.authStatus == DataProviderAuthStatus.active &&
                providerAuthState.authState.isAuthorized
            ) successfullyAuthenticatedUserIds.add(providerAuthState)
        }
        // distinct() collapses states that share a provider and user into one pair, keeping the
        // first one in getAllAuthStates order.
        return successfullyAuthenticatedUserIds.map {
            it.providerId to it.userId
        }.distinct()
    }

    /**
     * Emits, for each (user, provider) pair, its latest auth log when that log is `active`,
     * reacting to provider-auth log changes.
     */
    fun observeAuthLogs(): Flow<List<ProviderAuthLog>> =
        logRepository.observeAllProviderAuthLogs()
            .map { logs ->
                logs.groupBy { it.userId to it.providerId }
                    .values
                    .mapNotNull { groupedLogs ->
                        val latestLog = groupedLogs.maxByOrNull { logEntry -> logEntry.createDate }
                        // Only the newest log per pair decides. For example, an `active` log
                        // followed by a later log with any other status drops the pair, even
                        // though it was active earlier.
                        latestLog?.takeIf { log -> log.authStatus == DataProviderAuthStatus.active }
                    }
            }
}
