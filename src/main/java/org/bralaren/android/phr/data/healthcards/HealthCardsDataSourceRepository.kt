/*
 * Declares suspending operations that read and delete a user's stored health cards. Each one
 * except the first is scoped by a user Identifier and filtered by credential id strings,
 * Identifier objects or type strings. Every result is untyped Any?, so callers must know its
 * concrete shape.
 */
package org.bralaren.android.phr.data.healthcards

import org.bralaren.android.phr.data.Identifier

interface HealthCardsDataSourceRepository {
  /**
   * The only operation not scoped to a user Identifier.
   */
  suspend fun getAllHealthCards(): Any?

  suspend fun getHealthCards(
    userIdentifier: Identifier,
    vcIdentifiers: Set<String>,
  ): Any?

  suspend fun getHealthCardsByIdentifiers(
    userIdentifier: Identifier,
    identifiers: Set<Identifier>,
  ): Any?

  suspend fun deleteHealthCards(
    userIdentifier: Identifier,
    vcIdentifiers: Set<String>,
  ): Any?

  suspend fun getHealthCardsByTypes(
    userIdentifier: Identifier,
    types: List<String>,
  ): Any?

  suspend fun getHealthCard(
    userIdentifier: Identifier,
    identifier: Identifier,
  ): Any?

  suspend fun deleteAllHealthCards(userIdentifier: Identifier): Any?

  suspend fun getHealthCardIds(userIdentifier: Identifier): Any?

  suspend fun deleteHealthCard(
    userIdentifier: Identifier,
    vcIdentifier: Identifier,
  ): Any?
}
