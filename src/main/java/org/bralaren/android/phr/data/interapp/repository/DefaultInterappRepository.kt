package org.bralaren.android.phr.data.interapp.repository

import java.util.Date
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
    override val isDebugEnabled: Boolean,
    private val configProvider: suspend () -> Config,
    private val clientInterappBroadcastReceiverClassName: String,
    private val commonPassAppId: String,
    override val isConnected: Boolean,
) : InterappRepository {

    /**
     * Fetched through configProvider on every getDataSharingMode call, so a change applies without
     * rebuilding the repository.
     */
    data class Config(
        val isInterappSharingDisabled: Boolean,
    )
    /**
     * Only a flag. refresh sets it and clearCache clears it, and neither starts or stops any work
     * here.
     */
    private var syncing = false

    /**
     * DataType.create throws UnknownDataType for an unrecognised namespace and name pair.
     */
    @Throws(InterappException.UnknownDataType::class)
    private fun toScope(scope: PermissionScope): Scope {
        val dataType = DataType.create(namespace = scope.namespace, resourceType = scope.name)
        // Groups allowed codes by system, keeping first-seen order. For example, (s1,a), (s2,b),
        // (s1,c) gives [s1:[a,c], s2:[b]]. A null allowedFhirCodes leaves the allow list null.
        val scopedCodeAllowList = scope.allowedFhirCodes?.groupBy {
            it.system
        }?.map {
            ScopedCodeAllowListEntry(
                system = it.key,
                codes = it.value.map { code -> code.code }
            )
        }

        return Scope(
            dataType = dataType,
            accessLevel = scope.access,
            scopedCodeAllowList = scopedCodeAllowList
        )
    }

    /**
     * These strings are what is persisted under INTERAPP_DATA_SHARING_MODE. Changing a value
     * orphans stored entries, which then fall back to defaultDataSharingMode.
     */
    private val dataSharingModeNames: Map<DataSharingMode, String> = mapOf(
        Pair(DataSharingMode.DISABLED, "1"),
        Pair(DataSharingMode.STANDARD_MODE, "2"),
        Pair(DataSharingMode.DEVELOPER_MODE, "3"),
        Pair(DataSharingMode.ADVANCED_MODE, "4"),
        Pair(DataSharingMode.JAILBROKEN_MODE, "5"),
    )

    /**
     * Reverse lookup of dataSharingModeNames. Returns null when no mode has this name.
     */
    private fun findDataSharingMode(name: String) =
        dataSharingModeNames.entries.firstOrNull { it.value == name }?.key

    /**
     * Private keysets are read with KEY_ASSOCIATED_DATA, matching how createConnection serialized
     * them.
     */
    override fun getConnectionSigningKey(connection: Connection): KeysetHandle {
        return cryptoProvider.readKeysetHandle(
            associatedData = KEY_ASSOCIATED_DATA,
            bytes = connection.commonHealthConnectionPrivateSigningKeysetHandleBytes,
        )
    }

    /**
     * Client keys were exported as public keysets, so no secret is needed to read them.
     */
    override fun getConnectionPublicKey(connection: Connection): KeysetHandle {
        return cryptoProvider.readKeysetHandleNoSecret(
            bytes = connection.clientConnectionPublicSigningKeysetHandleBytes,
        )
    }

    override fun getConnectionPrivateKey(connection: Connection): KeysetHandle {
        return cryptoProvider.readKeysetHandle(
            associatedData = KEY_ASSOCIATED_DATA,
            bytes = connection.commonHealthConnectionPrivateEncryptionKeysetHandleBytes,
        )
    }

    override val packageName: String
        get() = commonHealthAppId

    override suspend fun getDeviceKeyPair(): KeysetHandle {
        return masterKeyProvider.getPublicKeysetHandle()
    }

    override suspend fun generateNonceJWT(appId: String): String {
        val myPublicKey = masterKeyProvider.getPublicKeysetHandle()

        // Nonce is "appId:epochMillis:hex", where the 16 random bytes become 32 lowercase hex
        // characters. Each byte is formatted to exactly two digits, so negative bytes do not
        // change the length.
        val nonce = arrayOf(
            appId, Date().time.toString(), run {
                val nonceBytes = cryptoProvider.randomBytes(16)
                nonceBytes.joinToString("") { "%02x".format(it) }
            }
        ).joinToString(":")

        // 300,000 ms is a five-minute lifetime.
        val expiration = Date((Date().time + 300000L))

        val nonceJwt = NonceJWT(nonce)
        return nonceJwt.sign(
            senderAppId = commonHealthAppId,
            recipientAppId = appId,
            expiration = expiration,
            recipientKey = myPublicKey,
        )
    }

    override suspend fun getAuthorizationConsents(identifiers: Set<Identifier<AuthorizationConsent>>): List<AuthorizationConsent> {
        return authorizationConsentDataSource.findByIdentifiers(identifiers)
    }

    override suspend fun getAllowedScopeNames(): Set<String> {
        return authorizationConsentDataSource.getAppIds()
    }

    override val isSyncing: Boolean
        get() = syncing

    override fun clearCache() {
        syncing = false
    }

    override fun refresh() {
        syncing = true
    }

    /**
     * Order matters. The remote config switch overrides any stored choice. A missing key, an
     * unknown name, or a mode not in allowedDataSharingModes each yield defaultDataSharingMode.
     */
    override suspend fun getDataSharingMode(): DataSharingMode {
        val config = configProvider()

        if (config.isInterappSharingDisabled) {
            return DataSharingMode.DISABLED
        }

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
        // The row is kept and only its expiration is set to the current device time.
        connectionDataSource.updateConnection(connection.copy(expiration = Date()))
    }

    override fun getScopes(clientApplication: ClientApplication): Set<Scope> {
        // Scopes with an unknown data type are logged and dropped rather than failing the whole
        // set. Equal scopes collapse in toSet.
        return clientApplication.permissionScopes.mapNotNull { scope ->
            try {
                toScope(scope)
            } catch (
                e: InterappException.UnknownDataType
            ) {
                Timber.w(e, "Unknown data type")
                null
            }
        }.toSet()
    }

    @Throws(InterappException.UnknownDataType::class)
    override fun getScope(permissionScope: PermissionScope): Scope {
        // Unlike getScopes, the unknown type is logged and then rethrown to the caller.
        try {
            return toScope(permissionScope)
        } catch (e: InterappException.UnknownDataType) {
            Timber.w(e, "Unknown data type")
            throw e
        }
    }

    override suspend fun getClientApplication(appId: String): ClientApplication {
        return clientApplicationDataStore.findByPackageName(appId)
    }

    override suspend fun observeClientApplication(appId: String): Flow<ClientApplication> {
        return clientApplicationDataStore.observeByPackageName(appId)
    }

    /**
     * Every failure becomes BadRequest, including key loading, token decoding, identifier parsing,
     * a missing code, and a code owned by another app. The catch also rewraps the BadRequest
     * thrown inside.
     */
    override suspend fun getAuthorizationResponseCode(serializedToken: String, sourceAppId: String): AuthorizationResponseCode {
        try {
            val privateKey = masterKeyProvider.getPrivateKeysetHandle()

            val authorizationResponseCodeJWT = AuthorizationResponseCodeJWT.create(
                serializedToken,
                commonHealthAppId,
                sourceAppId,
                privateKey,
            )

            val identifier: Identifier<AuthorizationResponseCode> = Identifier.fromString(
                authorizationResponseCodeJWT.authorizationResponseCodeIdentifier
            )

            return authorizationResponseCodeDataSource.findByIdentifier(identifier = identifier)?.also {
                if (it.appId != sourceAppId) throw InterappException.BadRequest()
            } ?: throw InterappException.BadRequest()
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
     * pending or expired-state request yields null, as does a missing one.
     */
    override suspend fun getAuthorizationLaunchRequest(responseCode: AuthorizationResponseCode): AuthorizationLaunchRequest? {
        authorizationLaunchRequestDataSource.findByIdentifier(
            identifier = responseCode.authorizationLaunchRequestIdentifier
        )?.let {
            return when {
                it.appId != responseCode.appId -> null
                it.state != AuthorizationLaunchRequest.State.used -> null
                else -> it
            }
        }
        return null
    }

    override suspend fun updateLaunchRequestState(request: AuthorizationLaunchRequest, state: AuthorizationLaunchRequest.State) {
        authorizationLaunchRequestDataSource.updateState(request.identifier, state)
    }

    override suspend fun decodeDataQuery(connectionId: Identifier<Connection>, type: String, version: String): DataQuery {
        // An unknown connection is reported as BadRequest, not ConnectionNotFound.
        val connection = connectionDataSource.findByIdentifier(identifier = connectionId) ?: throw InterappException.BadRequest()
        val clientSigningKey = getConnectionPublicKey(connection)
        val recipientSigningKey = getConnectionPrivateKey(connection)

        return DataQueryJWT.create(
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

    /**
     * Returns identifiers of exactly the applications fetched and inserted, or an empty list when
     * none were created since the given date.
     */
    override suspend fun syncClientApplications(since: Date): List<Identifier<ClientApplication>> {
        val apps = clientApplicationDataSource.getCreatedSince(
            createdSince = since
        )
        clientApplicationDataStore.insertApplications(clientApplications = apps)

        return apps.map { it.identifier }
    }

    override suspend fun getClientApplicationMetadata(appIds: Set<String>): List<ClientApplicationMetadata> {
        return clientApplicationDataStore.getMetadataByAppIds(appIds)
    }

    /**
     * Applies only the difference between current and requested types. For example, existing {A,
     * B} and requested {B, C} removes A and adds C, while B keeps its identifier and modified
     * time. An empty set removes every subscription.
     */
    override suspend fun updateConnectionNotificationSubscriptions(connectionId: Identifier<Connection>, notificationTypes: Set<InterappNotificationType>) {
        val connectionWithSubscriptions = connectionDataSource.findWithNotificationSubscriptions(connectionId) ?: throw InterappException.ConnectionNotFound()
        val subscriptionsToRemove = connectionWithSubscriptions.subscriptions.filter { !notificationTypes.contains(it.notificationType) }
        val subscriptionsToAdd = (notificationTypes - connectionWithSubscriptions.subscriptions.map { it.notificationType }.toSet()).map {
            InterappNotificationSubscription(
                identifier = Identifier.create(),
                connectionIdentifier = connectionId,
                notificationType = it,
                modified = SynchronizedTime.now(),
            )
        }
        // The deletion runs as the lambda so that removal and insertion happen in one transaction.
        connectionDataSource.replaceSubscriptionsInTransaction(subscriptionsToAdd) {
            connectionDataSource.deleteSubscriptions(subscriptionsToRemove)
        }
    }

    override suspend fun deleteNotificationSubscriptions(connectionId: Identifier<Connection>) {
        connectionDataSource.deleteByIdentifier(identifier = connectionId)
    }

    override suspend fun decodeNotificationSubscriptionsJWT(appId: String, connectionId: Identifier<Connection>): NotificationSubscriptionsJWT {
        // A missing connection throws ConnectionNotFound before any key is read.
        val connection = connectionDataSource.findByIdentifier(connectionId) ?: throw InterappException.ConnectionNotFound()
        val clientPublicKey = getConnectionPublicKey(connection)
        return NotificationSubscriptionsJWT.create(
            sourceAppId = appId,
            recipientAppId = connection.appId,
            senderAppId = packageName,
            recipientKey = clientPublicKey,
        )
    }

    override suspend fun decodeConnectionJWT(serializedToken: String, appId: String): ConnectionJWT {
        val privateKey = masterKeyProvider.getPrivateKeysetHandle()
        return ConnectionJWT.create(
            serializedToken = serializedToken,
            senderAppId = packageName,
            sourceAppId = appId,
            recipientKey = privateKey,
        )
    }

    override suspend fun decodeNonceJWT(serializedToken: String, appId: String): NonceJWT {
        val privateKey = masterKeyProvider.getPrivateKeysetHandle()
        return NonceJWT.create(
            serializedToken = serializedToken,
            senderAppId = packageName,
            sourceAppId = appId,
            recipientKey = privateKey,
        )
    }

    override fun observeAuthorizationConsents(userIdentifier: Identifier<User>, appId: String): Flow<List<AuthorizationConsent>> {
        return authorizationConsentDataSource.observeByUserAndApp(
            userIdentifier = userIdentifier,
            appId = appId
        )
    }

    override fun observeAllAuthorizationConsents(userIdentifier: Identifier<User>): Flow<List<AuthorizationConsent>> {
        return authorizationConsentDataSource.observeByUser(userIdentifier = userIdentifier)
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
     * The token carries only the request identifier. All request details, including the exported
     * public keys, stay in the local store.
     */
    override suspend fun generateAuthorizationLaunchRequestToken(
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
        connectionId: Identifier<Connection>,
    ): String {
        val readDataGroupPublicKeyBytes = cryptoProvider.exportKeysetHandle(
            readDataGroupPublicKey
        )

        val connectionSigningKeyBytes = cryptoProvider.exportKeysetHandle(
            connectionPublicSigningKey
        )

        val connectionEncryptionKeyBytes = cryptoProvider.exportKeysetHandle(
            connectionPublicEncryptionKey
        )

        // Five-minute lifetime. The same date is stored on the request and used as the token's
        // resource expiration.
        val expiration = Date((Date().time + 300000))

        val request = AuthorizationLaunchRequest(
            identifier = Identifier.create(),
            appId = appId,
            redirectUri = redirectUri,
            requestedScope = requestedScope,
            clientAppValidation = clientApplicationValidation,
            authorizationUsageDescription = authorizationUsageDescription,
            codeChallenge = codeChallenge,
            codeChallengeMethod = codeChallengeMethod,
            clientConnectionPublicSigningKeysetHandleBytes = connectionSigningKeyBytes,
            clientConnectionPublicEncryptionKeysetHandleBytes = connectionEncryptionKeyBytes,
            commonHealthReadDataGroupPublicKeysetHandleBytes = readDataGroupPublicKeyBytes,
            expiration = expiration,
            connectionId = connectionId,
            state = AuthorizationLaunchRequest.State.pending
        )

        // Inserted before the token is built, because redeeming the token looks the request up by
        // identifier.
        authorizationLaunchRequestDataSource.insertRequest(request)

        val launchRequestJwt = AuthorizationLaunchRequestJWT(
            authorizationLaunchRequestIdentifier = request.identifier.toString()
        )

        return launchRequestJwt.createSignedJwt(
            senderAppId = commonHealthAppId,
            recipientAppId = appId,
            resourceExpirationDate = expiration,
            recipientKey = masterKeyProvider.getPublicKeysetHandle(),
        )
    }

    /**
     * Returns null unless the stored request belongs to appId, has not expired by the device
     * clock, and is still pending. Nothing here is caught, unlike getAuthorizationResponseCode.
     */
    override suspend fun getAuthorizationLaunchRequest(serializedToken: String, appId: String): AuthorizationLaunchRequest? {
        val privateKey = masterKeyProvider.getPrivateKeysetHandle()

        val authorizationLaunchRequestJwt = AuthorizationLaunchRequestJWT.create(
            serializedToken,
            commonHealthAppId,
            appId,
            privateKey,
        )

        val identifier: Identifier<AuthorizationLaunchRequest> = Identifier.fromString(
            authorizationLaunchRequestJwt.authorizationLaunchRequestIdentifier
        )

        return authorizationLaunchRequestDataSource.findByIdentifier(
            identifier = identifier,
        )?.takeIf {
            it.appId == appId &&
                    Date() < it.expiration &&
                    it.state == AuthorizationLaunchRequest.State.pending
        }
    }

    override suspend fun getInterfaceElements(appId: String): ClientApplicationInterfaceElements? {
        return clientApplicationDataStore.getInterfaceElements(clientIdentifier = appId)
    }

    /**
     * Stores a pending response code tied to the consent, launch request and read data group. The
     * returned token carries only the code identifier and is addressed to the consent's app.
     */
    override suspend fun generateAuthorizationResponseCodeToken(
        launchRequest: AuthorizationLaunchRequest,
        consent: AuthorizationConsent,
        readDataGroupIdentifier: Identifier<ReadDataGroup>
    ): String {

        // Five minutes, shared by the stored code and the token.
        val expiration = Date((Date().time + 300000))

        val authorizationResponseCode = AuthorizationResponseCode(
            identifier = Identifier.create(),
            appId = consent.appId,
            userIdentifier = consent.userIdentifier,
            commonHealthReadDataGroupIdentifier = readDataGroupIdentifier,
            authorizationLaunchRequestIdentifier = launchRequest.identifier,
            authorizationConsentIdentifier = consent.identifier,
            expiration = expiration,
            state = AuthorizationResponseCode.State.pending,
        )

        authorizationResponseCodeDataSource.insertCode(authorizationResponseCode)

        val responseCodeJwt = AuthorizationResponseCodeJWT(
            authorizationResponseCodeIdentifier = authorizationResponseCode.identifier.toString(),
        )

        val publicKey = masterKeyProvider.getPublicKeysetHandle()

        return responseCodeJwt.signJwt(
            senderAppId = commonHealthAppId,
            recipientAppId = consent.appId,
            resourceExpirationDate = expiration,
            recipientKey = publicKey,
        )
    }

    /**
     * The connection identifier is signed into an inner ConnectionJWT. That token is embedded with
     * the two keysets in an outer token, and both are addressed to appId.
     */
    override suspend fun generateCompleteAuthorizationResponseToken(
        appId: String,
        identifier: Identifier<Connection>,
        publicSigningKeyset: KeysetHandle,
        encryptionSigningKeyset: KeysetHandle,
    ): String {
        val clientPublicKey = masterKeyProvider.getPublicKeysetHandle()
        return CompleteAuthorizationResponseJWT(
            authorizationConnectionToken = ConnectionJWT(
                identifier = identifier.toString()
            ).createSignedJWT(
                senderAppId = commonHealthAppId,
                recipientAppId = appId,
                recipientKey = clientPublicKey,
            ),
            interappSigningKey = publicSigningKeyset,
            interappEncryptionKey = encryptionSigningKeyset,
        ).signJwt(
            senderAppId = commonHealthAppId,
            recipientAppId = appId,
            recipientKey = clientPublicKey,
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
        val expiration = Date((SynchronizedTime.now().time + 3L * 30 * 24 * 60 * 60 * 1000))

        // Client keys are public, so they are exported without associated data.
        // getConnectionPublicKey reads them back with readKeysetHandleNoSecret.
        val clientPublicSigningKeysetBytes = cryptoProvider.exportKeysetHandle(
            handle = clientPublicSigningKeyset,
        )
        val clientPublicEncryptionKeysetBytes = cryptoProvider.exportKeysetHandle(
            handle = clientPublicEncryptionKeyset,
        )

        // Private keysets are serialized with KEY_ASSOCIATED_DATA and must be read back with the
        // same value.
        val commonHealthPrivateSigningKeysetBytes = cryptoProvider.serializeKeysetHandle(
            associatedData = KEY_ASSOCIATED_DATA,
            keyset = commonHealthPrivateSigningKeyset,
        )

        val commonHealthPrivateEncryptionKeysetBytes = cryptoProvider.serializeKeysetHandle(
            associatedData = KEY_ASSOCIATED_DATA,
            keyset = commonHealthPrivateEncryptionKeyset,
        )

        val connection = Connection(
            identifier = Identifier.create(),
            appId = appId,
            userIdentifier = userIdentifier,
            commonHealthReadDataGroupIdentifier = readDataGroupIdentifier,
            clientConnectionPublicSigningKeysetHandleBytes = clientPublicSigningKeysetBytes,
            clientConnectionPublicEncryptionKeysetHandleBytes = clientPublicEncryptionKeysetBytes,
            commonHealthConnectionPrivateSigningKeysetHandleBytes = commonHealthPrivateSigningKeysetBytes,
            commonHealthConnectionPrivateEncryptionKeysetHandleBytes = commonHealthPrivateEncryptionKeysetBytes,
            authorizationConsentIdentifiers = setOf(authorizationConsentIdentifier),
            expiration = expiration,
        )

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
        clientApplicationValidation: ClientApplicationValidation?,
        initiator: AuthorizationConsent.Initiator,
    ): AuthorizationConsent {
        // created uses the device clock, while connection expiration uses SynchronizedTime.
        val consent = AuthorizationConsent(
            identifier = Identifier.create(),
            appId = appId,
            userIdentifier = userIdentifier,
            approvedRecordIdentifiers = approvedRecordIds,
            response = userResponse,
            requestedScope = scopeRequest,
            dataUsageLevel = dataSharingMode,
            clientAppValidation = clientApplicationValidation,
            initiator = initiator,
            created = Date(),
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
         * Associated data bound to every serialized private connection keyset. createConnection
         * writes with this value, and getConnectionSigningKey and getConnectionPrivateKey read
         * with it, so changing it makes stored keysets unreadable.
         */
        private const val KEY_ASSOCIATED_DATA = "android-keystore://default_interapp_repository"
        /**
         * Key under which the chosen mode's encoded name is stored.
         */
        private const val INTERAPP_DATA_SHARING_MODE = "DataSharingMode"
    }
}
