/*
 * Forwards SMART Health Link requests from the UI to HealthCardsDataSourceRepository, each scoped
 * by the user's identifier; only the card summary adds logic of its own.
 */
package org.bralaren.android.phr.data.healthcards

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.data.user.User
import summary.toSUSummary

/**
 * UI specific data operations on SMART Health Links.
 * */
class SHLUIUseCase(private val healthCardsDataSourceRepository: HealthCardsDataSourceRepository) {
    /**
     * The set already drops duplicate identifiers before it becomes the list the repository takes.
     */
    suspend fun saveShlIdentifiers(userIdentifier: Identifier<User>, identifiers: Set<Identifier<EncryptedSHL>>) =
        healthCardsDataSourceRepository.saveShlIdentifiers(userIdentifier, identifiers.toList())

    suspend fun getSHLCards(userIdentifier: Identifier<User>) =
        healthCardsDataSourceRepository.getSHLs(userIdentifier)

    /**
     * Returns null when the repository finds no card; otherwise the summary takes its expiry and
     * issue dates from the encrypted record, not from the bundle's own fields.
     */
    suspend fun getSHLCardSummary(
        userIdentifier: Identifier<User>,
        identifier: Identifier<EncryptedSHL>
    ) = healthCardsDataSourceRepository.getHealthCard(userIdentifier, identifier)?.let { (encryptedShl, shlBundle) ->
        shlBundle.toSUSummary(encryptedShl.expiresDate, encryptedShl.issuedDate)
    }

    suspend fun getSHLsByFilter(userIdentifier: Identifier<User>, shlFilterType: List<FilterType>) =
        healthCardsDataSourceRepository.getSHLsByFilter(userIdentifier = userIdentifier, shlFilterType = shlFilterType)
}
