/*
 * Declares suspending operations that read and delete a user's stored health cards. Each one
 * except the first is scoped by a user Identifier and filtered by credential id strings,
 * Identifier objects or type strings.
 */
package org.bralaren.android.phr.data.healthcards

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.data.user.User

interface HealthCardsDataSourceRepository {
  /**
   * The only operation not scoped to a user Identifier.
   */
  suspend fun getAllHealthCards(): Any?

  suspend fun getHealthCards(
    userIdentifier: Identifier<User>,
    vcIdentifiers: Set<String>,
  ): List<EncryptedVerifiableCredential>

  suspend fun getHealthCardsByIdentifiers(
    userIdentifier: Identifier<User>,
    identifiers: Set<Identifier<EncryptedSHL>>,
  ): List<EncryptedSHL>

  suspend fun deleteHealthCards(
    userIdentifier: Identifier<User>,
    vcIdentifiers: Set<String>,
  ): Any?

  suspend fun getHealthCardsByTypes(
    userIdentifier: Identifier<User>,
    types: List<String>,
  ): List<Identifier<EncryptedSHL>>

  suspend fun getHealthCard(
    userIdentifier: Identifier<User>,
    identifier: Identifier<EncryptedSHL>,
  ): Pair<EncryptedSHL, SHLBundle>?

  suspend fun deleteAllHealthCards(userIdentifier: Identifier<User>): Any?

  suspend fun getHealthCardIds(userIdentifier: Identifier<User>): List<Identifier<EncryptedVerifiableCredential>>

  /**
   * Loads and keeps the summaries of the given SMART Health Links, so later lookups are served
   * from memory.
   */
  suspend fun saveShlIdentifiers(
    userIdentifier: Identifier<User>,
    identifiers: List<Identifier<EncryptedSHL>>,
  )

  /** Stores a SMART Health Link for the user, encrypted as getHealthCard reads it; returns its identifier. */
  suspend fun saveHealthCard(userIdentifier: Identifier<User>, shlBundle: SHLBundle): Identifier<EncryptedSHL>

  suspend fun deleteHealthCard(
    userIdentifier: Identifier<User>,
    vcIdentifier: Identifier<EncryptedVerifiableCredential>,
  ): Any?

  /** The stored SMART Health Card's compact JWS; null when the user has no card with this identifier. */
  suspend fun getVerifiableCredentialJws(
    userIdentifier: Identifier<User>,
    vcIdentifier: Identifier<EncryptedVerifiableCredential>,
  ): String?
}
