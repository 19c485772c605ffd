/*
 * Runs the app-to-app authorization flow and keeps its records: launch requests, consents,
 * response codes, connections and notification subscriptions, each stored through its own data
 * source. Every token this class issues is signed with the device master private key, and every
 * token handed back is checked against the master public key, with issuer commonHealthAppId and
 * the calling app as audience. A typical path is: createAuthorizationUrl stores a pending launch
 * request, and createAuthorizationLaunchRequest later accepts it only while it is still pending.
 * createAuthorizationConsent and createAuthorizationCode then record the user's answer.
 * requestAuthorizationResponseCode and getLaunchRequestForResponseCode check the code, and
 * getLaunchRequestForResponseCode needs the launch request to have been set to used through
 * updateLaunchRequestState first. createConnection and createConnectionAuthorizationToken then
 * finish the link. The only mutable field is the syncing flag.
 */
package org.bralaren.android.phr.data.interapp.repository

import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import com.google.crypto.tink.KeysetHandle
import timber.log.Timber
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.UserAuthorizationResponse
import org.bralaren.android.common.interapp.beginauthorization.AuthorizationLaunchRequestJWT
import org.bralaren.android.common.interapp.completeauthorization.AuthorizationResponseCodeJWT
import org.bralaren.android.common.interapp.completeauthorization.CompleteAuthorizationResponseJWT
import org.bralaren.android.common.interapp.connection.ConnectionJWT
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.interapp.dataquery.request.DataQueryJWT
import org.bralaren.android.common.interapp.keystore.MasterKeyProvider
import org.bralaren.android.common.interapp.nonce.NonceJWT
import org.bralaren.android.common.interapp.notification.InterappNotificationType
import org.bralaren.android.common.interapp.notification.NotificationSubscriptionsJWT
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.common.interapp.scope.ScopedCodeAllowListEntry
import org.bralaren.android.common.keyvaluestore.KeyValueStore
import org.bralaren.android.common.supportserviceclients.appattestationservice.PermissionScope
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.datasource.AuthorizationConsentDataSource
import org.bralaren.android.phr.data.interapp.datasource.AuthorizationLaunchRequestDataSource
import org.bralaren.android.phr.data.interapp.datasource.AuthorizationResponseCodeDataSource
import org.bralaren.android.phr.data.interapp.datasource.ClientApplicationDataSource
import org.bralaren.android.phr.data.interapp.datasource.ClientApplicationDataStore
import org.bralaren.android.phr.data.interapp.datasource.ConnectionDataSource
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
import org.bralaren.android.phr.data.interapp.models.InterappNotificationSubscription
import org.bralaren.android.phr.data.user.User

/**
 * Implements InterappRepository over injected data sources, key providers and flags. The
 * isRegistered argument is accepted, but only the syncing field backs isRegistered().
 */
class DefaultInterappRepository(
    private val commonHealthAppId: String,
    private val masterKeyProvider: MasterKeyProvider,
    private val authorizationLaunchRequestDataSource: AuthorizationLaunchRequestDataSource,
    private val authorizationConsentDataSource: AuthorizationConsentDataSource,
    private val authorizationResponseCodeDataSource: AuthorizationResponseCodeDataSource,
    private val connectionDataSource: ConnectionDataSource,
    private val clientApplicationDataSource: ClientApplicationDataSource,
    private val clientApplicationDataStore: ClientApplicationDataStore,
    private val defaultDataSharingMode: DataSharingMode,
    private val allowedDataSharingModes: List<DataSharingMode>,
    isRegistered: Boolean,
    private val keyValueStore: KeyValueStore,
    private val cryptoProvider: CryptoProvider,
    override val isInitialized: Boolean,
    private val isDebugEnabled: Boolean,
    private val configProvider: suspend () -> Config,
    private val clientInterappBroadcastReceiverClassName: String,
    private val commonPassAppId: String,
    private val isConnected: Boolean,
) : InterappRepository {

    /**
     * Read through configProvider on every getDataSharingMode call, so a change takes effect on
     * the next call without rebuilding the repository.
     */
    data class Config(
        val isInterappSharingDisabled: Boolean,
    )
    /**
     * Set by refresh and cleared by clearCache, which clearState and resetCache both call;
     * isSyncing and isRegistered read it.
     */
    private var syncing = false

    /**
     * DataType.resolve throws UnknownDataType for an unrecognised namespace and name pair.
     */
    @Throws(InterappException.UnknownDataType::class)
    private fun createScope(scope: PermissionScope): Scope {
        // Runs first, so an unknown data type throws before any allow-list work is done.
        val dataType = DataType.resolve(namespace = scope.namespace, name = scope.name)
        // Groups the allowed codes by coding system. For example, (s1,a), (s1,b), (s2,c) becomes
        // s1 with [a,b] and s2 with [c]. A null allowed_fhir_codes leaves the allow list null
        // rather than empty.
        val scopedCodeAllowList = scope.allowed_fhir_codes?.groupBy {
            it.system
        }?.map {
            ScopedCodeAllowListEntry(
                codingSystem = it.key,
                codes = it.value.map { code -> code.code }
            )
        }

        return Scope(
            dataType = dataType,
            access = scope.access,
            recordCodeAllowList = scopedCodeAllowList
        )
    }

    /**
     * Stored form of each mode under INTERAPP_DATA_SHARING_MODE. The mapping must stay one-to-one,
     * because findDataSharingMode reads it in reverse and takes the first match.
     */
    private val dataSharingModeNames: Map<DataSharingMode, String> = mapOf(
        Pair(DataSharingMode.DISABLED, "1"),
        Pair(DataSharingMode.STANDARD_MODE, "2"),
        Pair(DataSharingMode.DEVELOPER_MODE, "3"),
        Pair(DataSharingMode.ADVANCED_MODE, "4"),
        Pair(DataSharingMode.JAILBROKEN_MODE, "5"),
    )

    /**
     * Reverse lookup from a stored string to a mode. For example, "3" gives DEVELOPER_MODE, and
     * any string not in the map gives null.
     */
    private fun findDataSharingMode(name: String) =
        dataSharingModeNames.entries.firstOrNull { it.value == name }?.key

    /**
     * The stored private signing bytes were written by createConnection under the same
     * KEY_ASSOCIATED_DATA alias, so the two places must use the same value for this read to match.
     */
    override fun getConnectionSigningKey(connection: Connection): KeysetHandle {
        return cryptoProvider.readKeysetHandle(
            alias = KEY_ASSOCIATED_DATA,
            keysetHandleBytes = connection.commonHealthConnectionPrivateSigningKeysetHandleBytes,
        )
    }

    /**
     * These bytes come from exportKeysetHandle in createConnection and hold only public material,
     * so no alias is passed.
     */
    override fun getConnectionPublicKey(connection: Connection): KeysetHandle {
        return cryptoProvider.readKeysetHandleNoSecret(
            keysetHandleBytes = connection.clientConnectionPublicSigningKeysetHandleBytes,
        )
    }

    /**
     * Same alias rule as getConnectionSigningKey, applied to the encryption keyset.
     */
    override fun getConnectionPrivateKey(connection: Connection): KeysetHandle {
        return cryptoProvider.readKeysetHandle(
            alias = KEY_ASSOCIATED_DATA,
            keysetHandleBytes = connection.commonHealthConnectionPrivateEncryptionKeysetHandleBytes,
        )
    }

    override val packageName: String
        get() = commonHealthAppId

    /**
     * Hands out the master private keyset, the same key that signs every token this class issues.
     */
    override suspend fun getDeviceKeyPair(): KeysetHandle {
        return masterKeyProvider.getPrivateKeysetHandle()
    }

    override suspend fun exchangeToken(appId: String): String {
        val myPrivateKey = masterKeyProvider.getPrivateKeysetHandle()

        // Builds "appId:millis:hex". The 16 random bytes become 32 lowercase hex characters, and a
        // negative byte such as -1 formats as "ff". An example is
        // "com.example:1700000000000:0a1f…".
        val nonce = arrayOf(
            appId, Date().time.toString(), run {
                val nonceBytes = cryptoProvider.randomBytes(16)
                nonceBytes.joinToString("") { "%02x".format(it) }
            }
        ).joinToString(":")

        // 300000 ms is five minutes, the same lifetime used for launch requests and response
        // codes.
        val expiration = Date((Date().time + 300000L))

        val nonceJwt = NonceJWT(nonce)
        // Callers get the token back through createNonceJwt, which checks the same issuer and
        // audience against the master public key.
        return nonceJwt.sign(
            issuer = commonHealthAppId,
            audience = appId,
            expiresAt = expiration,
            privateSigningKeysetHandle = myPrivateKey,
        )
    }

    override suspend fun getAuthorizationConsents(identifiers: Set<Identifier<AuthorizationConsent>>): List<AuthorizationConsent> {
        return authorizationConsentDataSource.findByIdentifiers(identifiers)
    }

    /**
     * Returns the app ids that have consents, as reported by the consent data source.
     */
    override suspend fun getAllowedScopeNames(): Set<String> {
        return authorizationConsentDataSource.getAppIds()
    }

    val isSyncing: Boolean
        get() = syncing

    override fun clearCache() {
        syncing = false
    }

    override fun refresh() {
        syncing = true
    }

    override fun clearState() = clearCache()

    override fun resetCache() = clearCache()

    override fun isDebugEnabled() = isDebugEnabled

    override fun isConnected() = isConnected

    // The flag refresh sets and clearCache clears.
    override fun isRegistered() = syncing

    override fun isInterappEnabled() = isInitialized

    /**
     * The remote-style config flag wins over anything stored: when sharing is disabled, the stored
     * value is not read at all.
     */
    override suspend fun getDataSharingMode(): DataSharingMode {
        val config = configProvider()

        if (config.isInterappSharingDisabled) {
            return DataSharingMode.DISABLED
        }

        // Each step can yield null: no stored value, an unknown name, or a mode missing from
        // allowedDataSharingModes. Any null falls back to defaultDataSharingMode. For example, a
        // stored "5" with JAILBROKEN_MODE not allowed returns the default.
        return keyValueStore.get(INTERAPP_DATA_SHARING_MODE)?.let {
            KeyValueStore.decode(it)
        }?.let {
            findDataSharingMode(it)
        }?. takeIf {
            allowedDataSharingModes.contains(it)
        }?: defaultDataSharingMode
    }

    // Expires the connection immediately
    override suspend fun deleteConnection(connection: Connection) {
        // Stamps the device clock as the expiry time instead of removing the row, so the
        // connection and its identifiers stay in the store.
        connectionDataSource.updateConnection(connection.copy(expiration = Date()))
    }

    override suspend fun updateConnection(connection: Connection) {
        connectionDataSource.updateConnection(connection)
    }

    /**
     * Scopes with an unrecognised data type are logged and dropped, so one bad entry does not fail
     * the whole set. Duplicate scopes collapse in the resulting set.
     */
    override fun getScopes(clientApplication: ClientApplication): Set<Scope> {
        return clientApplication.permissionScopes.mapNotNull { scope ->
            try {
                createScope(scope)
            } catch (
                e: InterappException.UnknownDataType
            ) {
                Timber.w(e, "Unknown data type")
                null
            }
        }.toSet()
    }

    /**
     * Unlike getScopes, this logs and then rethrows, so a single unknown scope reaches the caller
     * as UnknownDataType.
     */
    @Throws(InterappException.UnknownDataType::class)
    override fun toScope(permissionScope: PermissionScope): Scope {
        try {
            return createScope(permissionScope)
        } catch (e: InterappException.UnknownDataType) {
            Timber.w(e, "Unknown data type")
            throw e
        }
    }

    override suspend fun getClientApplication(appId: String): ClientApplication? {
        return clientApplicationDataStore.findByPackageName(appId)
    }

    override suspend fun observeClientApplication(appId: String): Flow<ClientApplication?> {
        return clientApplicationDataStore.observeByPackageName(appId)
    }

    override suspend fun requestAuthorizationResponseCode(serializedToken: String, sourceAppId: String): AuthorizationResponseCode {
        // Every step, from key lookup to the ownership check, sits inside this try. A failure of
        // any kind therefore reaches the caller as BadRequest.
        try {
            val publicKey = masterKeyProvider.getPublicKeysetHandle()

            // Verifies the token against the master public key, with this app as issuer and
            // sourceAppId as audience, which matches how createAuthorizationCode signs it.
            val authorizationResponseCodeJWT = AuthorizationResponseCodeJWT.parseJwt(
                serializedToken,
                commonHealthAppId,
                sourceAppId,
                publicKey,
            )

            val identifier: Identifier<AuthorizationResponseCode> = Identifier.parse(
                authorizationResponseCodeJWT.authorizationResponseCodeIdentifier
            )

            // Both a missing code and a code owned by another app throw BadRequest. The code's own
            // expiration and state are not checked here.
            return authorizationResponseCodeDataSource.findByIdentifier(identifier = identifier)?.also {
                if (it.appId != sourceAppId) throw InterappException.BadRequest()
            } ?: throw InterappException.BadRequest()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            throw InterappException.BadRequest()
        }
    }

    override suspend fun saveClientApplicationInterfaceElements(interfaceElements: ClientApplicationInterfaceElements) {
        clientApplicationDataStore.saveInterfaceElements(interfaceElements)
    }

    override suspend fun getConnectionsForUser(userIdentifier: Identifier<User>): List<Connection> {
        return connectionDataSource.findByUser(userIdentifier = userIdentifier)
    }

    override suspend fun getAllConnections(): List<Connection> {
        return connectionDataSource.getAll()
    }


    override suspend fun getConnection(identifier: Identifier<Connection>): Connection? {
        return connectionDataSource.findByIdentifier(identifier)
    }

    override suspend fun getConnectionsWithSubscriptions(groupIdentifiers: Set<Identifier<ReadDataGroup>>): List<ConnectionWithNotificationSubscriptions> {
        return connectionDataSource.findWithSubscriptionsByReadDataGroups(groupIdentifiers)
    }

    override suspend fun getConnectionWithSubscriptions(identifier: Identifier<Connection>): ConnectionWithNotificationSubscriptions? {
        return connectionDataSource.findWithNotificationSubscriptions(identifier)
    }

    /**
     * Returns the request only when it belongs to the same app and is already in state used. A
     * pending or expired-state request throws BadRequest, as does a missing one.
     */
    override suspend fun getLaunchRequestForResponseCode(responseCode: AuthorizationResponseCode): AuthorizationLaunchRequest {
        // When a request is found, the when block either returns it or throws. The throw after the
        // block is reached only when the lookup returns null.
        authorizationLaunchRequestDataSource.findByIdentifier(
            identifier = responseCode.authorizationLaunchRequestIdentifier
        )?.let {
            return when {
                it.appId != responseCode.appId -> throw InterappException.BadRequest()
                it.state != AuthorizationLaunchRequest.State.used -> throw InterappException.BadRequest()
                else -> it
            }
        }
        throw InterappException.BadRequest()
    }

    override suspend fun updateLaunchRequestState(request: AuthorizationLaunchRequest, state: AuthorizationLaunchRequest.State) {
        authorizationLaunchRequestDataSource.updateState(request.identifier, state)
    }

    /**
     * Throws BadRequest when the connection id is unknown. The client's stored public signing key
     * and this app's stored private encryption key for that connection are passed to
     * DataQueryJWT.fromJWT.
     */
    override suspend fun buildDataQuery(connectionId: Identifier<Connection>, type: String, version: String): DataQuery {
        val connection = connectionDataSource.findByIdentifier(identifier = connectionId) ?: throw InterappException.BadRequest()
        val clientSigningKey = getConnectionPublicKey(connection)
        val recipientSigningKey = getConnectionPrivateKey(connection)

        return DataQueryJWT.fromJWT(
            type,
            version,
            commonHealthAppId,
            clientSigningKey,
            recipientSigningKey,
        )
    }

    override fun getClientId(): String {
        return commonPassAppId
    }

    override suspend fun getClientApplicationIdsSince(since: Date?): List<Identifier<ClientApplication>> {
        // No date means every application, from the start of the epoch.
        val apps = clientApplicationDataSource.getCreatedSince(
            createdSince = since ?: Date(0)
        )
        // Copies each fetched application into clientApplicationDataStore before returning their
        // identifiers, so later lookups by package name can find them.
        clientApplicationDataStore.insertApplications(applications = apps)

        return apps.map { it.identifier }
    }

    override suspend fun getClientApplicationMetadata(appIds: Set<String>): List<ClientApplicationMetadata> {
        return clientApplicationDataStore.getMetadataByAppIds(appIds)
    }

    /**
     * Throws ConnectionNotFound when the connection id is unknown, before anything is changed.
     */
    override suspend fun updateNotificationSubscriptions(connectionId: Identifier<Connection>, notificationTypes: Set<InterappNotificationType>) {
        val connectionWithSubscriptions = connectionDataSource.findWithNotificationSubscriptions(connectionId) ?: throw InterappException.ConnectionNotFound()
        // Diffs the current subscriptions against the requested set. For example, with existing
        // {A,B} and requested {B,C}, A is removed, C is added and B keeps its original identifier
        // and createDate.
        val subscriptionsToRemove = connectionWithSubscriptions.subscriptions.filter { !notificationTypes.contains(it.notificationType) }
        // New rows take their createDate from SynchronizedTime rather than the device clock.
        val subscriptionsToAdd = (notificationTypes - connectionWithSubscriptions.subscriptions.map { it.notificationType }.toSet()).map {
            InterappNotificationSubscription(
                identifier = Identifier.createRandom(),
                connectionId = connectionId,
                notificationType = it,
                createDate = SynchronizedTime.getTime(),
            )
        }
        // The deletion runs in the block passed to replaceSubscriptionsInTransaction, so removals
        // and additions are applied together.
        connectionDataSource.replaceSubscriptionsInTransaction(subscriptionsToAdd) {
            connectionDataSource.deleteSubscriptions(subscriptionsToRemove)
        }
    }

    /**
     * Passes the connection identifier to deleteByIdentifier on the connection data source.
     */
    override suspend fun deleteNotificationSubscriptions(connectionId: Identifier<Connection>) {
        connectionDataSource.deleteByIdentifier(connectionIdentifier = connectionId)
    }

    /**
     * The client app signs this token with its own connection key. It is therefore checked with
     * the client's stored public key, with the client as issuer and this app as audience, the
     * reverse of the tokens this class signs.
     */
    override suspend fun createNotificationSubscriptionsJwt(jwt: String, connectionId: Identifier<Connection>): NotificationSubscriptionsJWT {
        val connection = connectionDataSource.findByIdentifier(connectionId) ?: throw InterappException.ConnectionNotFound()
        val clientPublicKey = getConnectionPublicKey(connection)
        return NotificationSubscriptionsJWT.decodeJWT(
            jwt = jwt,
            issuer = connection.appId,
            audience = packageName,
            publicSigningKeysetHandle = clientPublicKey,
        )
    }

    /**
     * Accepts only tokens signed with the master key, such as the inner connection token built in
     * createConnectionAuthorizationToken.
     */
    override suspend fun createConnectionJwt(serializedToken: String, appId: String): ConnectionJWT {
        val publicKey = masterKeyProvider.getPublicKeysetHandle()
        return ConnectionJWT.fromJWT(
            jwt = serializedToken,
            issuer = packageName,
            audience = appId,
            masterPublicKeysetHandle = publicKey,
        )
    }

    /**
     * Counterpart of exchangeToken: the same issuer, audience and master key pair.
     */
    override suspend fun createNonceJwt(serializedToken: String, appId: String): NonceJWT {
        val publicKey = masterKeyProvider.getPublicKeysetHandle()
        return NonceJWT.verifyAndParse(
            jwt = serializedToken,
            issuer = packageName,
            audience = appId,
            publicSigningKeysetHandle = publicKey,
        )
    }

    /**
     * A null appId widens the query to every consent of the user.
     */
    override fun observeAuthorizationConsents(userIdentifier: Identifier<User>, appId: String?): Flow<List<AuthorizationConsent>> {
        if (appId == null) return observeAllAuthorizationConsents(userIdentifier)
        return authorizationConsentDataSource.observeByUserAndApp(
            userId = userIdentifier,
            appId = appId
        )
    }

    override fun observeAllAuthorizationConsents(userIdentifier: Identifier<User>): Flow<List<AuthorizationConsent>> {
        return authorizationConsentDataSource.observeByUser(userId = userIdentifier)
    }

    override fun observeConnection(userIdentifier: Identifier<User>, appId: String): Flow<Connection?> {
        return connectionDataSource.observeByUserAndApp(userIdentifier = userIdentifier, appId = appId)
    }

    override fun observeConnections(userIdentifier: Identifier<User>): Flow<List<Connection>> {
        return connectionDataSource.observeByUser(userIdentifier = userIdentifier)
    }

    override suspend fun findConnection(appId: String, userIdentifier: Identifier<User>): Connection? {
        return connectionDataSource.findByAppAndUser(appId = appId, userIdentifier = userIdentifier)
    }

    /**
     * Stores the launch request before signing, so the identifier carried in the returned token
     * always refers to a row that already exists.
     */
    override suspend fun createAuthorizationUrl(
        appId: String,
        redirectUri: String,
        requestedScope: ScopeRequest,
        clientApplicationValidation: ClientApplicationValidation,
        codeChallenge: String,
        codeChallengeMethod: String,
        readDataGroupPublicKey: KeysetHandle,
        authorizationUsageDescription: String,
        connectionPublicSigningKey: KeysetHandle,
        connectionPublicEncryptionKey: KeysetHandle,
        connectionId: Identifier<Connection>?,
    ): String {
        // Public keysets are exported as plain bytes. createAuthorizationLaunchRequest later
        // returns the stored request with these bytes.
        val readDataGroupPublicKeyBytes = cryptoProvider.exportKeysetHandle(
            readDataGroupPublicKey
        )

        val connectionSigningKeyBytes = cryptoProvider.exportKeysetHandle(
            connectionPublicSigningKey
        )

        val connectionEncryptionKeyBytes = cryptoProvider.exportKeysetHandle(
            connectionPublicEncryptionKey
        )

        // Five minutes. The stored row and the signed token share this one value, so both expire
        // together.
        val expiration = Date((Date().time + 300000))

        val request = AuthorizationLaunchRequest(
            identifier = Identifier.createRandom(),
            appId = appId,
            redirectUri = redirectUri,
            requestedScope = requestedScope,
            clientApplicationValidation = clientApplicationValidation,
            authorizationUsageDescription = authorizationUsageDescription,
            codeChallenge = codeChallenge,
            codeChallengeMethod = codeChallengeMethod,
            connectionPublicSigningKeysetHandleBytes = connectionSigningKeyBytes,
            connectionPublicEncryptionKeysetHandleBytes = connectionEncryptionKeyBytes,
            readDataGroupKeysetHandleBytes = readDataGroupPublicKeyBytes,
            expiration = expiration,
            connectionId = connectionId,
            state = AuthorizationLaunchRequest.State.pending
        )

        authorizationLaunchRequestDataSource.insertRequest(request)

        // Only the identifier travels in the token; everything else stays in the local store.
        val launchRequestJwt = AuthorizationLaunchRequestJWT(
            authorizationLaunchRequestIdentifier = request.identifier.toString()
        )

        return launchRequestJwt.createSignedJwt(
            issuer = commonHealthAppId,
            audience = appId,
            expiration = expiration,
            masterPrivateKeysetHandle = masterKeyProvider.getPrivateKeysetHandle(),
        )
    }

    /**
     * Throws BadRequest unless the stored request belongs to appId, has not expired by the device
     * clock, and is still pending. Nothing here is caught, unlike getAuthorizationResponseCode.
     */
    override suspend fun createAuthorizationLaunchRequest(serializedToken: String, appId: String): AuthorizationLaunchRequest {
        // Verifies with the master public key, so only tokens produced by createAuthorizationUrl
        // pass.
        val publicKey = masterKeyProvider.getPublicKeysetHandle()

        val authorizationLaunchRequestJwt = AuthorizationLaunchRequestJWT.parseSignedJwt(
            serializedToken,
            commonHealthAppId,
            appId,
            publicKey,
        )

        val identifier: Identifier<AuthorizationLaunchRequest> = Identifier.parse(
            authorizationLaunchRequestJwt.authorizationLaunchRequestIdentifier
        )

        return authorizationLaunchRequestDataSource.findByIdentifier(
            identifier = identifier,
        )?.takeIf {
            // All three checks must hold, otherwise BadRequest. For example, a request created 6
            // minutes ago fails the expiration test even while still pending. Expiry is compared
            // with the device clock here, not SynchronizedTime.
            it.appId == appId &&
                    Date() < it.expiration &&
                    it.state == AuthorizationLaunchRequest.State.pending
        } ?: throw InterappException.BadRequest()
    }

    override suspend fun getInterfaceElements(appId: String): ClientApplicationInterfaceElements? {
        return clientApplicationDataStore.getInterfaceElements(appId = appId)
    }

    override suspend fun updateInterfaceElements(interfaceElements: ClientApplicationInterfaceElements) {
        clientApplicationDataStore.saveInterfaceElements(interfaceElements)
    }

    override suspend fun createAuthorizationCode(
        launchRequest: AuthorizationLaunchRequest,
        consent: AuthorizationConsent,
        readDataGroupIdentifier: Identifier<ReadDataGroup>
    ): String {

        // Five minutes, shared by the stored code and its token.
        val expiration = Date((Date().time + 300000))

        // The appId and user come from the consent, not from the launch request.
        // requestAuthorizationResponseCode later checks the caller against this appId.
        val authorizationResponseCode = AuthorizationResponseCode(
            identifier = Identifier.createRandom(),
            appId = consent.appId,
            userIdentifier = consent.userIdentifier,
            readDataGroupIdentifier = readDataGroupIdentifier,
            authorizationLaunchRequestIdentifier = launchRequest.identifier,
            authorizationConsentIdentifier = consent.identifier,
            expiration = expiration,
            state = AuthorizationResponseCode.State.pending,
        )

        // Inserted before signing, so the identifier in the token can be found by
        // requestAuthorizationResponseCode.
        authorizationResponseCodeDataSource.insertCode(authorizationResponseCode)

        val responseCodeJwt = AuthorizationResponseCodeJWT(
            authorizationResponseCodeIdentifier = authorizationResponseCode.identifier.toString(),
        )

        val privateKey = masterKeyProvider.getPrivateKeysetHandle()

        return responseCodeJwt.signJwt(
            issuer = commonHealthAppId,
            audience = consent.appId,
            expiration = expiration,
            masterPrivateKeysetHandle = privateKey,
        )
    }

    /**
     * Nests two tokens: an inner ConnectionJWT carrying only the connection identifier, inside a
     * CompleteAuthorizationResponseJWT. The outer token also carries this app's public signing and
     * encryption keysets for the connection. Both are signed with the same master private key,
     * fetched once. No expiration is passed to either token here.
     */
    override suspend fun createConnectionAuthorizationToken(
        appId: String,
        identifier: Identifier<Connection>,
        publicSigningKeyset: KeysetHandle,
        encryptionSigningKeyset: KeysetHandle,
    ): String {
        val masterPrivateKey = masterKeyProvider.getPrivateKeysetHandle()
        return CompleteAuthorizationResponseJWT(
            connectionToken = ConnectionJWT(
                connectionIdentifier = identifier.toString()
            ).createSignedJWT(
                issuer = commonHealthAppId,
                audience = appId,
                masterPrivateKeysetHandle = masterPrivateKey,
            ),
            commonHealthConnectionPublicSigningKeysetHandle = publicSigningKeyset,
            commonHealthConnectionPublicEncryptionKeysetHandle = encryptionSigningKeyset,
        ).signJwt(
            issuer = commonHealthAppId,
            audience = appId,
            masterPrivateKeysetHandle = masterPrivateKey,
        )
    }

    override suspend fun createConnection(
        appId: String,
        userIdentifier: Identifier<User>,
        readDataGroupIdentifier: Identifier<ReadDataGroup>,
        authorizationConsentIdentifier: Identifier<AuthorizationConsent>,
        clientPublicSigningKeyset: KeysetHandle,
        clientPublicEncryptionKeyset: KeysetHandle,
        commonHealthPrivateSigningKeyset: KeysetHandle,
        commonHealthPrivateEncryptionKeyset: KeysetHandle
    ): Connection {
        // Connections expire after 90 days
        val expiration = Date((SynchronizedTime.getTime().time + 3L * 30 * 24 * 60 * 60 * 1000))

        val clientPublicSigningKeysetBytes = cryptoProvider.exportKeysetHandle(
            keysetHandle = clientPublicSigningKeyset,
        )
        val clientPublicEncryptionKeysetBytes = cryptoProvider.exportKeysetHandle(
            keysetHandle = clientPublicEncryptionKeyset,
        )

        // Private keysets are serialized under KEY_ASSOCIATED_DATA. getConnectionSigningKey and
        // getConnectionPrivateKey read them back with that same alias.
        val commonHealthPrivateSigningKeysetBytes = cryptoProvider.serializeKeysetHandle(
            alias = KEY_ASSOCIATED_DATA,
            keysetHandle = commonHealthPrivateSigningKeyset,
        )

        val commonHealthPrivateEncryptionKeysetBytes = cryptoProvider.serializeKeysetHandle(
            alias = KEY_ASSOCIATED_DATA,
            keysetHandle = commonHealthPrivateEncryptionKeyset,
        )

        val connection = Connection(
            identifier = Identifier.createRandom(),
            appId = appId,
            userIdentifier = userIdentifier,
            readDataGroupIdentifier = readDataGroupIdentifier,
            clientConnectionPublicSigningKeysetHandleBytes = clientPublicSigningKeysetBytes,
            clientConnectionPublicEncryptionKeysetHandleBytes = clientPublicEncryptionKeysetBytes,
            commonHealthConnectionPrivateSigningKeysetHandleBytes = commonHealthPrivateSigningKeysetBytes,
            commonHealthConnectionPrivateEncryptionKeysetHandleBytes = commonHealthPrivateEncryptionKeysetBytes,
            authorizationConsentIdentifiers = setOf(authorizationConsentIdentifier),
            expiration = expiration,
        )

        // The returned object is the same one just inserted, so its random identifier matches the
        // stored row.
        connectionDataSource.insertConnection(connection)
        return connection
    }

    override suspend fun createAuthorizationConsent(
        appId: String,
        userIdentifier: Identifier<User>,
        approvedRecordIds: Set<Identifier<EncryptedFHIRRRecord>>,
        userResponse: UserAuthorizationResponse,
        scopeRequest: ScopeRequest,
        dataSharingMode: DataSharingMode,
        clientApplicationValidation: ClientApplicationValidation,
        initiator: AuthorizationConsent.Initiator,
    ): AuthorizationConsent {
        // Each call creates a new consent with a fresh random identifier, even for an app and user
        // that already have one. createDate uses the device clock.
        val consent = AuthorizationConsent(
            identifier = Identifier.createRandom(),
            appId = appId,
            userIdentifier = userIdentifier,
            approvedRecordIds = approvedRecordIds,
            userResponse = userResponse,
            scopeRequest = scopeRequest,
            dataSharingMode = dataSharingMode,
            clientApplicationValidation = clientApplicationValidation,
            initiator = initiator,
            createDate = Date(),
        )

        authorizationConsentDataSource.insertConsent(
            consent = consent
        )

        return consent
    }

    override val serverUrl: String
        get() = clientInterappBroadcastReceiverClassName

    companion object {
        private val TAG = InterappRepository::class.java.simpleName
        /**
         * Alias for storing and reading the connection private keysets. Changing it means keysets
         * written under the old alias are no longer read with a matching alias.
         */
        private const val KEY_ASSOCIATED_DATA = "android-keystore://default_interapp_repository"
        /**
         * Key in keyValueStore holding the stored string form from dataSharingModeNames.
         */
        private const val INTERAPP_DATA_SHARING_MODE = "DataSharingMode"
    }
}
