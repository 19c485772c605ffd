/*
 * Forwards SMART Health Link requests from the UI to HealthCardsDataSourceRepository, each scoped
 * by the user's identifier; only the card summary adds logic of its own.
 */
package org.bralaren.android.phr.data.healthcards

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.data.user.User
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType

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
        getSHLsByFilter(userIdentifier, SHLType.values().toList())

    /**
     * Returns null when the repository finds no card; otherwise the summary takes its issue date
     * from the encrypted record, not from the bundle's own field.
     */
    suspend fun getSHLCardSummary(
        userIdentifier: Identifier<User>,
        identifier: Identifier<EncryptedSHL>
    ) = healthCardsDataSourceRepository.getHealthCard(userIdentifier, identifier)?.let { (encryptedShl, shlBundle) ->
        shlBundle.toSHLCardSummary(shlBundle.expiresDate, encryptedShl.issuedTime)
    }

    suspend fun getSHLsByFilter(userIdentifier: Identifier<User>, shlFilterType: List<SHLType>) =
        healthCardsDataSourceRepository.getHealthCardsByIdentifiers(
            userIdentifier,
            healthCardsDataSourceRepository.getHealthCardsByTypes(userIdentifier, shlFilterType.map { it.typeString }).toSet()
        )
}
