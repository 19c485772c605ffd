/*
 * Exposes part of the health card repository, forwarding each suspending call unchanged to the
 * injected repository and returning its untyped result.
 */
package org.bralaren.android.phr.data.healthcards

import org.bralaren.android.phr.data.Identifier

class SHCUIUseCase(
  private val healthCardsDataSourceRepository: HealthCardsDataSourceRepository,
) {
  suspend fun getHealthCards(
    userIdentifier: Identifier,
    vcIds: Set<String>,
  ) = healthCardsDataSourceRepository.getHealthCards(userIdentifier, vcIds)

  suspend fun deleteHealthCards(
    userIdentifier: Identifier,
    vcIds: Set<String>,
  ) = healthCardsDataSourceRepository.deleteHealthCards(userIdentifier, vcIds)

  /**
   * Takes a single Identifier, unlike deleteHealthCards, which takes a set of id strings.
   */
  suspend fun deleteHealthCard(
    userIdentifier: Identifier,
    vcIdentifier: Identifier,
  ) = healthCardsDataSourceRepository.deleteHealthCard(userIdentifier, vcIdentifier)

  /**
   * Removes every card for the user with one repository call.
   */
  suspend fun deleteAllHealthCards(userIdentifier: Identifier) = healthCardsDataSourceRepository.deleteAllHealthCards(userIdentifier)
}
