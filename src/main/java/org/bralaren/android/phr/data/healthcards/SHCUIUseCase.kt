/*
 * Exposes part of the health card repository, forwarding each suspending call unchanged to the
 * injected repository and returning its untyped result.
 */
package org.bralaren.android.phr.data.healthcards

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.user.User

class SHCUIUseCase(
  private val healthCardsDataSourceRepository: HealthCardsDataSourceRepository,
) {
  suspend fun getHealthCards(
    userIdentifier: Identifier<User>,
    vcIds: Set<String>,
  ) = healthCardsDataSourceRepository.getHealthCards(userIdentifier, vcIds)

  suspend fun deleteHealthCards(
    userIdentifier: Identifier<User>,
    vcIds: Set<String>,
  ) = healthCardsDataSourceRepository.deleteHealthCards(userIdentifier, vcIds)

  /**
   * Takes a single Identifier, unlike deleteHealthCards, which takes a set of id strings.
   */
  suspend fun deleteHealthCard(
    userIdentifier: Identifier<User>,
    vcIdentifier: Identifier<EncryptedVerifiableCredential>,
  ) = healthCardsDataSourceRepository.deleteHealthCard(userIdentifier, vcIdentifier)

  /**
   * Removes every card for the user with one repository call.
   */
  suspend fun deleteAllHealthCards(userIdentifier: Identifier<User>) = healthCardsDataSourceRepository.deleteAllHealthCards(userIdentifier)
}
