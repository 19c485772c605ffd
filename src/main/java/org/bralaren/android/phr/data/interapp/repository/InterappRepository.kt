/*
 * Declares the data-access contract for the interapp flow. It covers client applications and their
 * scopes, authorization launch requests, response codes and consents, and connections with their
 * keys and notification subscriptions, plus JWT and URL builders and status flags. Reads come in
 * three shapes: one-shot suspend calls, Flow-returning observers and plain non-suspend getters and
 * properties. The types chain the steps: the identifier of an AuthorizationConsent feeds
 * createConnection, and a Connection feeds the key getters.
 */
package org.bralaren.android.phr.data.interapp.repository

import java.util.Date
import kotlinx.coroutines.flow.Flow
import com.google.crypto.tink.KeysetHandle
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.UserAuthorizationResponse
import org.bralaren.android.common.interapp.connection.ConnectionJWT
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.interapp.nonce.NonceJWT
import org.bralaren.android.common.interapp.notification.InterappNotificationType
import org.bralaren.android.common.interapp.notification.NotificationSubscriptionsJWT
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.common.supportserviceclients.appattestationservice.PermissionScope
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest
import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.ConnectionWithNotificationSubscriptions
import org.bralaren.android.phr.data.interapp.models.DataSharingMode
import org.bralaren.android.phr.data.user.User

interface InterappRepository {
    /**
     * A plain call with no suspension; the Set result holds each Scope at most once.
     */
    fun getScopes(clientApplication: ClientApplication): Set<Scope>
    /**
     * Takes the scope as one raw String, whereas the consent and URL builders take a structured
     * ScopeRequest.
     */
    suspend fun requestAuthorizationResponseCode(clientId: String, scope: String): AuthorizationResponseCode
    suspend fun createNonceJwt(clientId: String, aud: String): NonceJWT
    /**
     * The result is nullable, so a caller must handle the case where no application is returned
     * for the clientId.
     */
    suspend fun getClientApplication(clientId: String): ClientApplication?
    suspend fun observeClientApplication(clientId: String): Flow<ClientApplication?>
    fun observeAllAuthorizationConsents(userIdentifier: Identifier<User>): Flow<List<AuthorizationConsent>>
    fun observeAuthorizationConsents(
        userIdentifier: Identifier<User>,
        clientIdFilter: String?
    ): Flow<List<AuthorizationConsent>>
    suspend fun deleteConnection(connection: Connection)
    suspend fun updateConnection(connection: Connection)
    suspend fun getInterfaceElements(clientId: String): ClientApplicationInterfaceElements?
    suspend fun saveClientApplicationInterfaceElements(interfaceElements: ClientApplicationInterfaceElements)
    suspend fun getConnectionWithSubscriptions(connectionIdentifier: Identifier<Connection>): ConnectionWithNotificationSubscriptions?
    suspend fun updateNotificationSubscriptions(connectionIdentifier: Identifier<Connection>, notificationTypes: Set<InterappNotificationType>)
    /**
     * Subscription rows are also removed by the foreign-key cascade whenever their Connection row
     * is deleted from the database.
     */
    suspend fun deleteNotificationSubscriptions(connectionIdentifier: Identifier<Connection>)
    suspend fun updateInterfaceElements(interfaceElements: ClientApplicationInterfaceElements)
    suspend fun createNotificationSubscriptionsJwt(clientId: String, connectionIdentifier: Identifier<Connection>): NotificationSubscriptionsJWT
    suspend fun getConnectionsWithSubscriptions(readDataGroupIdentifiers: Set<Identifier<ReadDataGroup>>): List<ConnectionWithNotificationSubscriptions>
    suspend fun getAuthorizationConsents(identifiers: Set<Identifier<AuthorizationConsent>>): List<AuthorizationConsent>
    suspend fun exchangeToken(authorizationCode: String): String
    /**
     * Both key parameters are KeysetHandle, so swapping the encryption and signing keys still
     * compiles; pass them by name.
     */
    suspend fun createConnectionAuthorizationToken(
        clientId: String,
        connectionIdentifier: Identifier<Connection>,
        clientPublicEncryptionKey: KeysetHandle,
        clientPublicSigningKey: KeysetHandle
    ): String
    suspend fun getAllowedScopeNames(): Set<String>
    suspend fun getClientApplicationIdsSince(date: Date?): List<Identifier<ClientApplication>>
    suspend fun getClientApplicationMetadata(clientIds: Set<String>): List<ClientApplicationMetadata>
    /**
     * Many parameters share a type: five are Strings and three are KeysetHandle. A transposed argument
     * therefore compiles, so named arguments are the only guard against mixing them up.
     */
    suspend fun createAuthorizationUrl(
        clientId: String,
        redirectUri: String,
        scopeRequest: ScopeRequest,
        validation: ClientApplicationValidation,
        state: String,
        nonce: String,
        connectionPublicEncryptionKey: KeysetHandle,
        keyId: String,
        connectionPublicSigningKey: KeysetHandle,
        readDataGroupPublicKey: KeysetHandle,
        connectionIdentifier: Identifier<Connection>?
    ): String
    suspend fun createAuthorizationLaunchRequest(
        clientId: String,
        redirectUri: String
    ): AuthorizationLaunchRequest
    /**
     * Returns a non-null launch request, unlike getConnection and findConnection, whose results
     * may be null.
     */
    suspend fun getLaunchRequestForResponseCode(
        responseCode: AuthorizationResponseCode
    ): AuthorizationLaunchRequest
    /**
     * connectionIdentifier is a plain String here, not the Identifier<Connection> used elsewhere.
     * The compiler therefore cannot tell it apart from clientId.
     */
    suspend fun createConnectionJwt(
        clientId: String,
        connectionIdentifier: String
    ): ConnectionJWT
    suspend fun updateLaunchRequestState(
        launchRequest: AuthorizationLaunchRequest,
        state: AuthorizationLaunchRequest.State
    )
    suspend fun getConnection(connectionIdentifier: Identifier<Connection>): Connection?
    suspend fun getConnectionsForUser(userIdentifier: Identifier<User>): List<Connection>
    suspend fun getAllConnections(): List<Connection>
    suspend fun findConnection(clientId: String, userIdentifier: Identifier<User>): Connection?
    fun observeConnection(userIdentifier: Identifier<User>, clientId: String): Flow<Connection?>
    fun observeConnections(userIdentifier: Identifier<User>): Flow<List<Connection>>
    suspend fun getDeviceKeyPair(): KeysetHandle
    /**
     * These three getters all return KeysetHandle for the same Connection, so the type does not
     * distinguish the public, signing and private keys; the method name is the only guide.
     */
    fun getConnectionPublicKey(connection: Connection): KeysetHandle
    fun getConnectionSigningKey(connection: Connection): KeysetHandle
    fun getConnectionPrivateKey(connection: Connection): KeysetHandle
    /**
     * Needs a launch request, a consent and a read data group identifier together; the consent has
     * the same type that createAuthorizationConsent returns.
     */
    suspend fun createAuthorizationCode(
        launchRequest: AuthorizationLaunchRequest,
        authorizationConsent: AuthorizationConsent,
        readDataGroupIdentifier: Identifier<ReadDataGroup>
    ): String
    suspend fun getDataSharingMode(): DataSharingMode
    /**
     * racJWT and sharedKey are both Strings, so only their position or a named argument keeps them
     * apart.
     */
    suspend fun buildDataQuery(connectionIdentifier: Identifier<Connection>, racJWT: String, sharedKey: String): DataQuery
    /**
     * The properties and flags from here on are synchronous and can be read outside a coroutine.
     */
    val packageName: String
    fun getClientId(): String
    val serverUrl: String
    fun isConnected(): Boolean
    fun isDebugEnabled(): Boolean
    val isInitialized: Boolean
    fun isInterappEnabled(): Boolean
    fun isRegistered(): Boolean
    /**
     * clearCache, clearState and resetCache are three separate calls; nothing in the interface
     * says whether one implies another.
     */
    fun clearCache()
    fun refresh()
    suspend fun createAuthorizationConsent(
        clientId: String,
        userIdentifier: Identifier<User>,
        encryptedRecordIdentifiers: Set<Identifier<EncryptedFHIRRRecord>>,
        userResponse: UserAuthorizationResponse,
        scopeRequest: ScopeRequest,
        dataSharingMode: DataSharingMode,
        validation: ClientApplicationValidation,
        initiator: AuthorizationConsent.Initiator
    ): AuthorizationConsent
    /**
     * Takes four KeysetHandle parameters: the client's public encryption and signing keys, then
     * the commonHealth private encryption and signing keys. authorizationConsentIdentifier can
     * come from the AuthorizationConsent returned by createAuthorizationConsent.
     */
    suspend fun createConnection(
        clientId: String,
        userIdentifier: Identifier<User>,
        readDataGroupIdentifier: Identifier<ReadDataGroup>,
        authorizationConsentIdentifier: Identifier<AuthorizationConsent>,
        clientConnectionPublicEncryptionKey: KeysetHandle,
        clientConnectionPublicSigningKey: KeysetHandle,
        commonHealthConnectionPrivateEncryptionKey: KeysetHandle,
        commonHealthConnectionPrivateSigningKey: KeysetHandle
    ): Connection
    fun clearState()
    fun resetCache()
    @Throws(InterappException.UnknownDataType::class)
    fun toScope(permissionScope: PermissionScope): Scope
}
