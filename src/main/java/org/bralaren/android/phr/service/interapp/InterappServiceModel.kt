/*
 * Gathers the service-side steps of the interapp authorization and data-query flow behind one
 * class, mostly by delegating to injected use cases. Callback-style use cases are turned into
 * suspend functions with suspendCoroutineUninterceptedOrReturn: each hands the current
 * continuation to the callee, which either returns a value at once or suspends and resumes the
 * continuation later. Authorization moves from client validation and launch-request tokens,
 * through connection lookup, key checks and upsert, to data-group activation. Data queries pass
 * through decoding, connection validation and request logging before a content URI is built for
 * the response. The class keeps no mutable state: only its constructor dependencies, a fixed
 * package name, a one-minute log lifetime and a flag read once at construction.
 */
package org.bralaren.android.phr.service.interapp

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.text.ParseException
import java.util.Date
import com.google.crypto.tink.KeysetHandle as o
import com.google.crypto.tink.subtle.Base64
import com.nimbusds.jose.JOSEException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.first
import org.apache.commons.lang3.StringUtils
import org.bralaren.android.common.interapp.CommonHealthAuthorizationStatus
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.beginauthorization.AuthorizationRequestJWT
import org.bralaren.android.common.interapp.beginauthorization.ConnectionRequestJWT
import org.bralaren.android.common.interapp.checkauthorization.CheckAuthorizationStatusRequestJWT
import org.bralaren.android.common.interapp.completeauthorization.CompleteAuthorizationRequestJWT
import org.bralaren.android.common.interapp.connection.ConnectionJWT
import org.bralaren.android.common.interapp.dataquery.cardtypes.InterappHealthCardType
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.interapp.dataquery.response.DataQueryResponseUriJWT
import org.bralaren.android.common.interapp.identitytoken.data.models.AttestationResult
import org.bralaren.android.common.interapp.identitytoken.domain.GetAppIdentityTokenUseCase
import org.bralaren.android.common.interapp.nonce.NonceJWT
import org.bralaren.android.common.interapp.notification.InterappNotificationType
import org.bralaren.android.common.interapp.notification.NotificationSubscriptionsJWT
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.interapp.scope.ScopeComparison
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.common.service.ServiceModel
import org.bralaren.android.common.supportserviceclients.appattestationservice.ApplicationState
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.common.util.DefaultCryptoProvider
import org.bralaren.android.phr.contentprovider.dataquery.v1.DataQueryContentProviderV1
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProviderException
import org.bralaren.android.phr.data.dataprovider.DataProviderRefreshContext
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest
import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation
import org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest
import org.bralaren.android.phr.data.interapp.dao.SingleAuthorizationLaunchRequestDao
import org.bralaren.android.phr.interapp.SaveClientAppInterfaceElementsUseCase
import org.bralaren.android.phr.ui.authorization.SingleInterappConsentActivity
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.ConnectionWithNotificationSubscriptions
import org.bralaren.android.phr.data.interapp.models.DataSharingMode
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.model.DataFetchFacade
import org.bralaren.android.phr.model.RootDetectionChecker
import org.bralaren.android.phr.sync.DataGroupActivator
import org.bralaren.android.phr.sync.DataGroupReader
import org.bralaren.android.phr.datasync.ObserveDataSyncEvents
import org.bralaren.android.phr.interapp.AuthorizationRequestFetcher
import org.bralaren.android.phr.interapp.AuthorizationResponseCodeFetcher
import org.bralaren.android.phr.interapp.AuthorizationUrlBuilder
import org.bralaren.android.phr.interapp.ClientApplicationFetcher
import org.bralaren.android.phr.interapp.ConnectionCloseUseCase
import org.bralaren.android.phr.interapp.ConnectionFetcher
import org.bralaren.android.phr.interapp.ConnectionKeyFinder
import org.bralaren.android.phr.interapp.InterappStateChecker
import org.bralaren.android.phr.interapp.ConnectionJwtFetcher
import org.bralaren.android.phr.interapp.ConnectionNotificationUpdater
import org.bralaren.android.phr.interapp.ConnectionUrlResolver
import org.bralaren.android.phr.interapp.DataQueryFetcher
import org.bralaren.android.phr.interapp.DataQueryRequestLogCreator
import org.bralaren.android.phr.interapp.DataSharingModeProvider
import org.bralaren.android.phr.interapp.ExternalIdLookup
import org.bralaren.android.phr.interapp.GetAllowedScopesForClientApplicationUseCase
import org.bralaren.android.phr.interapp.GetConnectionScopesUseCase
import org.bralaren.android.phr.interapp.InterappConnectionCreator
import org.bralaren.android.phr.interapp.InterappEnabledChecker
import org.bralaren.android.phr.interapp.NonceJwtFetcher
import org.bralaren.android.phr.interapp.NotificationSubscriptionsJwtFetcher
import org.bralaren.android.phr.domain.interapp.UpdateConnectionUseCase
import org.bralaren.android.phr.interapp.ValidateDataQueryUseCase
import org.bralaren.android.phr.selectprovider.CheckWhenProviderCanBeSynced
import org.bralaren.android.phr.selectprovider.GetAuthenticatedProvidersAndUsersUseCase
import org.bralaren.android.phr.screenlock.usecase.PasscodeSetChecker
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase
import org.bralaren.android.phr.domain.user.HasPrimaryUserUseCase
import org.bralaren.android.phr.util.plusMinutes
import org.bralaren.android.phr.worker.datafetch.FetchException
import org.threeten.bp.Duration
import timber.log.Timber

/**
 * Every dependency is a val set at construction. cryptoProvider defaults to DefaultCryptoProvider,
 * so callers may leave it out; all keyset parsing, export and reading go through it. The injected
 * Boolean only feeds enforcesClientApplicationValidation, while the scope checks below ask
 * clientValidationUseCase instead.
 */
class InterappServiceModel(
    private val generateNonceJwtUseCase: ExternalIdLookup,
    private val decodeNonceJwtUseCase: NonceJwtFetcher,
    private val appIdentityTokenUseCase: GetAppIdentityTokenUseCase,
    private val generateAuthorizationLaunchRequestTokenUseCase: AuthorizationUrlBuilder,
    private val hasScreenLockUseCase: PasscodeSetChecker,
    private val hasPrimaryUserUseCase: HasPrimaryUserUseCase,
    private val authorizationResponseCodeUseCase: AuthorizationResponseCodeFetcher,
    private val authorizationLaunchRequestUseCase: AuthorizationRequestFetcher,
    private val createConnectionUseCase: InterappConnectionCreator,
    private val connectionUseCase: ConnectionFetcher,
    private val activateReadDataGroupUseCase: DataGroupActivator,
    private val completeAuthorizationResponseTokenUseCase: ConnectionKeyFinder,
    private val currentUserUseCase: GetCurrentUserUseCase,
    private val decodeConnectionJwtUseCase: ConnectionJwtFetcher,
    private val decodeDataQueryUseCase: DataQueryFetcher,
    private val connectionScopesUseCase: GetConnectionScopesUseCase,
    private val validateDataQueryUseCase: ValidateDataQueryUseCase,
    private val dataQueryRequestLogUseCase: DataQueryRequestLogCreator,
    private val dataSharingModeUseCase: DataSharingModeProvider,
    private val clientApplicationUseCase: ClientApplicationFetcher,
    private val allowedScopesUseCase: GetAllowedScopesForClientApplicationUseCase,
    private val closeConnectionUseCase: ConnectionCloseUseCase,
    private val readDataGroupUseCase: DataGroupReader,
    private val updateConnectionUseCase: UpdateConnectionUseCase,
    private val rootedDeviceCheckUseCase: RootDetectionChecker,
    private val connectionKeyUseCase: ConnectionUrlResolver,
    private val clientValidationUseCase: InterappStateChecker,
    private val enforceClientApplicationValidation: Boolean,
    private val scopingByCodeWhiteListUseCase: InterappEnabledChecker,
    private val notificationSubscriptionsUseCase: NotificationSubscriptionsJwtFetcher,
    private val updateConnectionSubscriptionsUseCase: ConnectionNotificationUpdater,
    private val forceFetchUseCase: DataFetchFacade,
    private val authenticatedProvidersAndUsersUseCase: GetAuthenticatedProvidersAndUsersUseCase,
    private val providerSyncCheckUseCase: CheckWhenProviderCanBeSynced,
    private val inProgressDataSyncIdentifiersUseCase: ObserveDataSyncEvents,
    private val saveClientAppInterfaceElementsUseCase: SaveClientAppInterfaceElementsUseCase,
    private val singleAuthorizationLaunchRequestDao: SingleAuthorizationLaunchRequestDao,
    private val cryptoProvider: CryptoProvider = DefaultCryptoProvider()
):
    ServiceModel()
{
    // A fixed string, not read from the running Context. It is the expected issuer when
    // complete-authorization tokens are parsed, and it is passed to
    // CheckAuthorizationStatusRequestJWT.build.
    val packageName = "org.bralaren.android.phr"
    // Lifetime of data-query request logs. createDataQueryRequestLog converts it to whole minutes,
    // so each log expires one minute after it is created.
    private val duration = Duration.ofMinutes(1L)
    // Read once when the model is built, so a later change reported by the checker is not seen by
    // isScopingByCodeWhiteListEnabled.
    private val scopingByCodeWhiteListEnabled = scopingByCodeWhiteListUseCase.isInterappEnabled()

    fun isScopingByCodeWhiteListEnabled(): Boolean {
        return scopingByCodeWhiteListEnabled
    }

    // Returns null both when no JWT is given and when decoding or identifier parsing rejects the
    // token. Callers cannot tell a bad token from an absent connection.
    private suspend fun lookupExistingConnection(connectionJWT: String?, clientApplicationIdentifier: String): Connection? {
        // Returns before any decoding, so no use case runs when the client sent no connection
        // token.
        if(connectionJWT == null) return null
        return try {
            val decodedJwt = decodeConnectionJwt(connectionJWT, clientApplicationIdentifier)
            // A malformed identifier in an otherwise valid token throws InvalidIdentifier. That is
            // caught below and treated the same as a missing connection.
            val connectionIdentifier = Identifier.parse<Connection>(decodedJwt.connectionIdentifier)
            getConnection(connectionIdentifier)
        } catch (e: InterappException) {
            null
        } catch (e: ParseException) {
            null
        } catch (e: JOSEException) {
            null
        } catch (e: Identifier.InvalidIdentifier) {
            null
        }
    }

    // Decides whether a new authorization is needed for the requested scopes. In standard sharing
    // mode, with client validation available, the request is first compared against the scopes the
    // app is allowed. A false match there returns exceedsMaximumAllowedScope, and an unknown app
    // returns cannotAuthorize. Otherwise the request is compared with the scopes the connection
    // already grants: a match gives unnecessary, anything else gives shouldRequest.
    suspend fun performScopeCheck(connectionFound: Connection, scopeRequest: ScopeRequest): CommonHealthAuthorizationStatus {
        var connection = connectionFound
        var _scopeRequest = scopeRequest
        val dataSharingMode = getDataSharingMode()
        // Only STANDARD_MODE turns on the allowed-scope ceiling. In developer or any other mode,
        // the method goes straight to the connection comparison.
        val scopingEnabled = dataSharingMode == DataSharingMode.STANDARD_MODE
        // Uses the checker's availability, not the enforceClientApplicationValidation constructor
        // flag, to decide whether the ceiling applies.
        if(scopingEnabled && shouldEnforceClientApplicationValidation()) {
            try {
                val allowedScopes = allowedScopesUseCase.invoke(connection.appId)
                val scopeComparisonResult = ScopeComparison(allowedScopes, _scopeRequest.scopes).matches()
                if(scopeComparisonResult == false) return CommonHealthAuthorizationStatus.exceedsMaximumAllowedScope
            } catch (e: InterappException.UnknownApplication) {
                return CommonHealthAuthorizationStatus.cannotAuthorize
            }
        }
        // This comparison runs in every mode. In developer mode the result can therefore only be
        // unnecessary or shouldRequest.
        val connectionScopes = connectionScopesUseCase(connection)
        val scopeComparisonResult = ScopeComparison(connectionScopes, _scopeRequest.scopes).matches()
        return if(scopeComparisonResult) {
            CommonHealthAuthorizationStatus.unnecessary
        } else {
            CommonHealthAuthorizationStatus.shouldRequest
        }
    }

    // Each of these three accessors forwards to a different method of connectionKeyUseCase and
    // returns its keyset handle. createCheckAuthorizationStatusRequest uses the first and the
    // third.
    fun getConnectionKeyset(connection: Connection): o = connectionKeyUseCase.getLoginUrl(connection)
    fun getConnectionSigningKeyset(connection: Connection): o = connectionKeyUseCase.getLogoutUrl(connection)
    fun getConnectionEncryptionKeyset(connection: Connection): o = connectionKeyUseCase.getManageUrl(connection)

    // Reuses a prior connection only when the client presents the same keys. Without a current
    // user it throws CommonHealthNotSetup. If the connection token is absent or rejected, it calls
    // deleteConnectionAndReadDataGroup for this app and user and returns null, so the caller must
    // create a new connection. Otherwise the stored signing, encryption and data-group keys must
    // each have the same primary key id as the new requests, or BadState is thrown.
    suspend fun prepareExistingConnectionForAuthorization(
        connectionRequestJWT: ConnectionRequestJWT,
        authorizationRequestJWT: AuthorizationRequestJWT,
        connectionJWT: String?,
        clientApplicationIdentifier: String,
    ): Connection? {
        val currentUser = currentUserUseCase.getCurrentUser() ?: throw InterappException.CommonHealthNotSetup()
        val connection = lookupExistingConnection(connectionJWT, clientApplicationIdentifier) ?: run {
            closeConnectionUseCase.deleteConnectionAndReadDataGroup(clientApplicationIdentifier, currentUser.identifier)
            return null
        }
        // The three checks are lambdas that run only in the if below. Because || stops at the
        // first true, the keysets after a mismatch are never parsed.
        val signingKeyMismatch = {
            val existingSigningKey = cryptoProvider.readKeysetHandleNoSecret(connection.clientConnectionPublicSigningKeysetHandleBytes)
            existingSigningKey.keysetInfo.primaryKeyId != connectionRequestJWT.connectionPublicSigningKeysetHandle.keysetInfo.primaryKeyId
        }
        val encryptionKeyMismatch = {
            val existingEncryptionKey = cryptoProvider.readKeysetHandleNoSecret(connection.clientConnectionPublicEncryptionKeysetHandleBytes)
            existingEncryptionKey.keysetInfo.primaryKeyId != connectionRequestJWT.connectionPublicEncryptionKeysetHandle.keysetInfo.primaryKeyId
        }
        // The data group is read eagerly, before any check runs, even though its key comparison
        // comes last.
        val existingDatagroup = suspendCoroutineUninterceptedOrReturn<ReadDataGroup?> { readDataGroupUseCase.readDataGroup(connection.readDataGroupIdentifier, it) }
        // a missing data group counts as a mismatch
        val datagroupKeyMismatch = {
            existingDatagroup?.let { cryptoProvider.readKeysetHandleNoSecret(it.publicKeysetHandleBytes).keysetInfo.primaryKeyId != authorizationRequestJWT.readDataGroupPublicKeysetHandle.keysetInfo.primaryKeyId } ?: true
        }

        // Only primary key ids are compared, so two keysets with the same primary id count as
        // equal here.
        if(signingKeyMismatch() || encryptionKeyMismatch() || datagroupKeyMismatch()) {
            throw InterappException.BadState("Unrecognized keys sent in authorization request against existing connection")
        }
        return connection
    }

    // Starts a forced fetch for each authenticated provider of the connection's user that can be
    // refreshed now and is not already syncing. The in-progress set is a snapshot taken from the
    // first emission of the sync-event flow. Example: the user has P1, P2 and P3; P2 is syncing
    // and P3 throws NotFound, so only P1 is fetched. Other users' providers are dropped by the
    // first filter.
    suspend fun refreshDataSources(connection: Connection) {
        val refreshInProgress = inProgressDataSyncIdentifiersUseCase.invoke(connection.userIdentifier)
            .first().map { it.providerId to it.userId }.toSet()
        val toRefresh = authenticatedProvidersAndUsersUseCase.getAuthenticatedProvidersAndUsers()
            .filter { it.second == connection.userIdentifier }
            .filter { (provider, user) ->
                try {
                    // NotFound and AbortedException count as not refreshable, so one bad provider
                    // does not stop the rest. Any other exception still propagates out of the
                    // call.
                    providerSyncCheckUseCase.canBeRefreshed(provider, user, DataProviderRefreshContext.ACTIVE)
                } catch (e: DataProviderException.NotFound) {
                    false
                } catch (e: FetchException.AbortedException) {
                    false
                }
            }
            .filter { it !in refreshInProgress }
        Timber.d("Refreshing ${toRefresh.count()} providers in response to request by ${connection.appId}")
        toRefresh.forEach { (providerIdentifier, userIdentifier) ->
            forceFetchUseCase.startFetch(providerIdentifier, userIdentifier)
        }
    }

    suspend fun updateConnectionSubscriptions(connectionIdentifier: Identifier<Connection>, notificationTypes: Set<InterappNotificationType>) {
        suspendCoroutineUninterceptedOrReturn<Unit> { updateConnectionSubscriptionsUseCase.updateNotificationTypes(connectionIdentifier, notificationTypes, it) }
    }

    suspend fun getClientApplication(clientApplicationIdentifier: String): ClientApplication? = suspendCoroutineUninterceptedOrReturn { clientApplicationUseCase.fetchClientApplication(clientApplicationIdentifier, it) }

    // If the launch request names a connection that still exists, the consent id is added to that
    // connection's consent identifiers, and the updated copy is saved and returned. If there is no
    // connectionId, or it no longer resolves, a new connection is created. That connection gets
    // the client's public signing and encryption keysets from the request, plus a newly generated
    // ECDSA keyset and AES-256-GCM keyset for this side.
    suspend fun upsertConnection(
        clientApplicationIdentifier: String,
        userIdentifier: Identifier<User>,
        readDataGroupIdentifier: Identifier<ReadDataGroup>,
        authorizationRequestJWT: AuthorizationLaunchRequest,
        consentIdentifier: Identifier<AuthorizationConsent>
    ): Connection {
        val existingConnection = authorizationRequestJWT.connectionId?.let { getConnection(it) }
        var connection = existingConnection?.copy(authorizationConsentIdentifiers = existingConnection.authorizationConsentIdentifiers + consentIdentifier)
        if (connection != null) {
            updateConnectionUseCase.updateConnection(connection)
        }
        // Returning here keeps the create path below from running for a connection that was just
        // updated.
        if(connection != null) return connection
        return suspendCoroutineUninterceptedOrReturn {
            createConnectionUseCase.createConnection(
                clientApplicationIdentifier,
                userIdentifier,
                readDataGroupIdentifier,
                consentIdentifier,
                cryptoProvider.readKeysetHandleNoSecret(authorizationRequestJWT.connectionPublicSigningKeysetHandleBytes),
                cryptoProvider.readKeysetHandleNoSecret(authorizationRequestJWT.connectionPublicEncryptionKeysetHandleBytes),
                CryptoHelpers.generateEcdsaKeysetHandle(),
                CryptoHelpers.generateAes256GcmKeysetHandle(),
                it
            )
        }
    }

    // Reports problems by throwing rather than by returning a value. It throws ConnectionExpired
    // if the connection is expired at synchronized time, and BadRequest if it belongs to another
    // app. It throws BadState if the read data group is missing, and DataGroupInactive if that
    // group is pending or disabled. Any other group state passes.
    suspend fun validateConnection(clientApplicationIdentifier: String, connection: Connection) {
        if(connection.isExpired(SynchronizedTime.getTime())) throw InterappException.ConnectionExpired("Connection is expired")
        // StringUtils.equals compares two strings and also accepts null values.
        if(!StringUtils.equals(connection.appId, clientApplicationIdentifier)) throw InterappException.BadRequest()
        val dataGroup = suspendCoroutineUninterceptedOrReturn<ReadDataGroup?> { readDataGroupUseCase.readDataGroup(connection.readDataGroupIdentifier, it) } ?: throw InterappException.BadState()
        when(dataGroup.state) {
            ReadDataGroup.State.pending, ReadDataGroup.State.disabled -> throw InterappException.DataGroupInactive()
            else -> {}
        }
    }

    suspend fun validateDataQuery(dataQuery: DataQuery, connection: Connection) {
        validateDataQueryUseCase(dataQuery, connection)
    }

    suspend fun activateReadDataGroup(identifier: Identifier<ReadDataGroup>) {
        suspendCoroutineUninterceptedOrReturn<Unit> { activateReadDataGroupUseCase.activateDataGroup(identifier, it) }
    }

    fun isDeviceRooted(context: Context): Boolean {
        return rootedDeviceCheckUseCase.isDeviceRooted(context)
    }

    // Does nothing for an unknown identifier. For a connection that exists, it calls only
    // deleteDataGroupFor on it.
    suspend fun closeConnection(connectionIdentifier: Identifier<Connection>) {
        getConnection(connectionIdentifier)?.also {
            closeConnectionUseCase.deleteDataGroupFor(it)
        }
    }

    suspend fun getAuthorizationResponseCode(authorizationRequestString: String, clientApplicationIdentifier: String) = suspendCoroutineUninterceptedOrReturn<AuthorizationResponseCode> {
        authorizationResponseCodeUseCase.fetchAuthorizationResponseCode(authorizationRequestString, clientApplicationIdentifier, it)
    }

    // May resume with null, so callers must handle a code that has no matching launch request.
    suspend fun getAuthorizationLaunchRequest(authorizationResponseCode: AuthorizationResponseCode) = suspendCoroutineUninterceptedOrReturn<AuthorizationLaunchRequest?> {
        authorizationLaunchRequestUseCase.fetchAuthorizationRequestByCode(authorizationResponseCode, it)
    }

    // Passes every argument unchanged to buildAuthorizationUrl and resumes with the string it
    // yields. The connection identifier may be null.
    suspend fun generateAuthorizationLaunchRequestToken(
        packageName: String,
        redirectUri: String,
        scopeRequest: ScopeRequest,
        clientAppValidationResult: ClientApplicationValidation,
        codeChallenge: String,
        codeChallengeMethod: String,
        readDataGroupPublicKeysetHandle: o,
        authorizationUsageDescription: String,
        connectionPublicSigningKeysetHandle: o,
        connectionPublicEncryptionKeysetHandle: o,
        connectionIdentifier: Identifier<Connection>?
    ): String {
        return suspendCoroutineUninterceptedOrReturn { generateAuthorizationLaunchRequestTokenUseCase.buildAuthorizationUrl(
            packageName,
            redirectUri,
            scopeRequest,
            clientAppValidationResult,
            codeChallenge,
            codeChallengeMethod,
            readDataGroupPublicKeysetHandle,
            authorizationUsageDescription,
            connectionPublicSigningKeysetHandle,
            connectionPublicEncryptionKeysetHandle,
            connectionIdentifier,
            it
        ) }
    }

    // Resumes with whatever findByExternalId yields for this nonce.
    suspend fun generateNonceJwt(nonce: String): String = suspendCoroutineUninterceptedOrReturn { generateNonceJwtUseCase.findByExternalId(nonce, it) }

    // Unlike most members, this calls the use case directly as a suspend function, with no
    // continuation bridging.
    suspend fun getAppIdentityToken(context: Context, identityChallenge: String) = appIdentityTokenUseCase(context, identityChallenge)

    // Single authorization: the attested app is checked against the directory as in begin
    // authorization. The request names card types instead of scopes and carries no redirect, so the
    // scope check asks for at least one known card type and the redirect checks do not apply.
    suspend fun validateClientApplication(attestationResult: AttestationResult, vcTypes: Set<InterappHealthCardType>): ClientApplicationValidation {
        // Turns each Boolean check into SUCCESS or FAILURE, so every field of the validation below
        // is filled.
        fun result(passed: Boolean) = if (passed) ClientApplicationValidation.ValidationResult.SUCCESS else ClientApplicationValidation.ValidationResult.FAILURE
        // The directory is consulted only when the attestation says the app is registered.
        // Otherwise application stays null, which fails the directory, certificate and listing
        // checks together. Example: a registered, ENABLED app whose certificate digest does not
        // match passes the directory and listing checks but fails signingCertificateMatch.
        val application = if (attestationResult.registeredWithAAS) getClientApplication(attestationResult.appId) else null
        return ClientApplicationValidation(
            registeredWithClientApplicationDirectory = result(application != null),
            signingCertificateMatch = result(application != null && attestationResult.signingCertificateDigestMatches),
            basicIntegrityCheck = result(attestationResult.passedBasicIntegrityChecks),
            CTSProfileCheck = result(attestationResult.passedCTSProfileChecks),
            scopeCheck = result(vcTypes.isNotEmpty()),
            redirectMatchCheck = ClientApplicationValidation.ValidationResult.SUCCESS,
            secureRedirectCheck = ClientApplicationValidation.ValidationResult.SUCCESS,
            clientApplicationDirectoryListingIsActive = result(application?.state == ApplicationState.ENABLED)
        )
    }

    // The consent screen shows the caller by the name and icon the request carries.
    suspend fun showAuthorizationDialog(clientApplicationIdentifier: String, appName: String, appIcon: Bitmap) =
        saveClientAppInterfaceElementsUseCase.saveElements(clientApplicationIdentifier, appName, appIcon)

    // Stores a pending single-authorization launch request (five-minute lifetime) and returns an
    // intent URI that opens the consent screen for it.
    suspend fun createLaunchRequestUri(context: Context, clientApplicationIdentifier: String, vcTypes: Set<InterappHealthCardType>, validation: ClientApplicationValidation, encryptionPublicKeysetHandle: o): String {
        // Card types are stored by their ids. The encryption keyset is exported to bytes so the
        // request can be stored. Both shared id fields start as null.
        val request = SingleAuthorizationLaunchRequest(
            identifier = Identifier.createRandom(),
            appId = clientApplicationIdentifier,
            vcTypes = vcTypes.map { it.id }.toSet(),
            clientApplicationValidation = validation,
            encryptionPublicKeyBytes = cryptoProvider.exportKeysetHandle(encryptionPublicKeysetHandle),
            expiration = Date(Date().time + 300000),
            state = SingleAuthorizationLaunchRequest.State.PENDING,
            sharedVCIds = null,
            sharedSHLIds = null
        )
        // The insert happens before the URI is built, so the consent activity can load the request
        // by the identifier carried in the extra.
        singleAuthorizationLaunchRequestDao.insert(request)
        // URI_INTENT_SCHEME yields an intent URI string that carries the target activity,
        // ACTION_VIEW and the identifier extra.
        return Intent(context, SingleInterappConsentActivity::class.java)
            .setAction(Intent.ACTION_VIEW)
            .putExtra(SingleInterappConsentActivity.LAUNCH_REQUEST_IDENTIFIER, request.identifier.toString())
            .toUri(Intent.URI_INTENT_SCHEME)
    }

    // Onboarded means a passcode is set and a primary user exists. The passcode check runs first,
    // so the user check is skipped when no passcode is set.
    suspend fun isOnboarded(): Boolean {
        if (suspendCoroutineUninterceptedOrReturn<Boolean> { hasScreenLockUseCase.isPasscodeSet(it) }.not()) return false
        if (hasPrimaryUserUseCase.get().not()) return false
        return true
    }

    fun buildDataQueryResponseUri(dataQuery: DataQuery, requestLog: DataQueryRequestLog): DataQueryResponseUriJWT {
        return when(dataQuery.version) {
            DataQuery.Version.v1 -> {
                val uri = Uri.Builder()
                    .scheme("content")
                    .authority(DataQueryContentProviderV1.authority)
                    .path(DataQuery.Version.v1.name)
                    .appendQueryParameter("id", requestLog.identifier.toString())
                    .appendQueryParameter("token", Base64.encode(requestLog.accessToken))
                    .build()
                DataQueryResponseUriJWT(uri)
            }
        }
    }

    fun getAllowedScopes(clientApplication: ClientApplication): Set<Scope> {
        return allowedScopesUseCase.getScopes(clientApplication)
    }

    suspend fun getDataSharingMode(): DataSharingMode {
        return suspendCoroutineUninterceptedOrReturn { dataSharingModeUseCase.readDataSharingMode(it) }
    }

    // This checker result, not the constructor flag, is what performScopeCheck uses to decide on
    // the allowed-scope ceiling.
    fun shouldEnforceClientApplicationValidation(): Boolean {
        return clientValidationUseCase.isAvailable()
    }

    // Returns the Boolean given at construction, unchanged. Nothing else in this class reads it.
    fun enforcesClientApplicationValidation(): Boolean {
        return enforceClientApplicationValidation
    }

    suspend fun getConnection(connectionIdentifier: Identifier<Connection>): Connection? {
        return suspendCoroutineUninterceptedOrReturn { connectionUseCase.fetchConnection(connectionIdentifier, it) }
    }

    suspend fun getConnectionWithNotificationSubscriptions(connectionIdentifier: Identifier<Connection>): ConnectionWithNotificationSubscriptions? {
        return suspendCoroutineUninterceptedOrReturn { connectionUseCase.fetchConnectionWithSubscriptions(connectionIdentifier, it) }
    }

    // Returns null when the app is not in the directory, true for DISABLED and false for ENABLED.
    suspend fun isAppInactive(clientApplicationIdentifier: String): Boolean? {
        return getClientApplication(clientApplicationIdentifier)?.let {
            when(it.state) {
                ApplicationState.DISABLED -> true
                ApplicationState.ENABLED -> false
            }
        }
    }

    // In standard mode, eligibility follows the app's directory flag, and an unknown app is not
    // eligible. Developer mode always allows the refresh. Any other mode throws
    // DataSharingDisabled.
    suspend fun isAppEligibleToRequestDataSourceRefresh(connection: Connection): Boolean {
        return when(getDataSharingMode()) {
            DataSharingMode.STANDARD_MODE -> {
                getClientApplication(connection.appId)?.allowedRequestProviderRefresh ?: false
            }
            DataSharingMode.DEVELOPER_MODE -> true
            else -> throw InterappException.DataSharingDisabled()
        }
    }

    // clientApplicationIdentifier may be null and is passed through unchanged to fetchDataQuery.
    suspend fun decodeDataQuery(connectionIdentifier: Identifier<Connection>, signedDataQueryString: String, clientApplicationIdentifier: String?): DataQuery {
        return suspendCoroutineUninterceptedOrReturn { decodeDataQueryUseCase.fetchDataQuery(connectionIdentifier, signedDataQueryString, clientApplicationIdentifier, it) }
    }

    suspend fun createDataQueryRequestLog(connection: Connection, query: DataQuery): DataQueryRequestLog {
        return suspendCoroutineUninterceptedOrReturn {
            // Expiration is now plus the whole minutes in duration, which is one minute.
            dataQueryRequestLogUseCase.createDataQueryRequestLog(connection, query, Date().plusMinutes(duration.toMinutes()), it)
        }
    }

    // Passes the raw request token, the connection's app id, the package name and two keysets from
    // the accessors above to build.
    fun createCheckAuthorizationStatusRequest(connection: Connection, checkAuthorizationStatusRequestJWT: String): CheckAuthorizationStatusRequestJWT {
        val signingKeyset = getConnectionKeyset(connection)
        val connectionKeyset = getConnectionEncryptionKeyset(connection)
        return CheckAuthorizationStatusRequestJWT.build(checkAuthorizationStatusRequestJWT, connection.appId, packageName, signingKeyset, connectionKeyset)
    }

    @Throws(
        ParseException::class,
        InterappException.BadRequest::class,
        InterappException.InvalidJWTClaim::class,
        InterappException.InvalidJWTSignature::class
    )
    // Parses and checks the token with the client's public signing keyset, read without secret
    // material. It expects this package as issuer and the given app id as audience. The Throws
    // list names the parse, request, claim and signature failures a caller must handle.
    fun createCompleteAuthorizationRequest(
        completeAuthorizationRequestToken: String,
        appId: String,
        connectionPublicSigningKeysetHandleBytes: ByteArray
    ): CompleteAuthorizationRequestJWT {
        return CompleteAuthorizationRequestJWT.parseJwt(
            jwt = completeAuthorizationRequestToken,
            issuer = packageName,
            audience = appId,
            connectionPublicKeysetHandle = cryptoProvider.readKeysetHandleNoSecret(connectionPublicSigningKeysetHandleBytes)
        )
    }

    // Resumes with the decoded token for this app. lookupExistingConnection catches the failures
    // this can raise and treats them as no connection.
    suspend fun decodeConnectionJwt(connectionJWT: String, clientApplicationIdentifier: String): ConnectionJWT {
        return suspendCoroutineUninterceptedOrReturn { decodeConnectionJwtUseCase.fetchConnectionJwt(connectionJWT, clientApplicationIdentifier, it) }
    }

    // Hands the expiration string, the connection identifier and both public keysets to
    // findConnectionKey, and resumes with the string it yields.
    suspend fun generateCompleteAuthorizationResponseToken(completeAuthorizationResponseExpirationDate: String, connectionIdentifier: Identifier<Connection>, connectionSigningPublicKeyset: o, connectionPublicEncryptionKeyset: o): String {
        return suspendCoroutineUninterceptedOrReturn {
            completeAuthorizationResponseTokenUseCase.findConnectionKey(
                completeAuthorizationResponseExpirationDate,
                connectionIdentifier,
                connectionSigningPublicKeyset,
                connectionPublicEncryptionKeyset,
                it
            )
        }
    }

    // Resumes with the decoded nonce token for the given client application.
    suspend fun decodeNonceJwt(connectionNonce: String, clientApplicationIdentifier: String): NonceJWT {
        return suspendCoroutineUninterceptedOrReturn { decodeNonceJwtUseCase.fetchNonceJwt(connectionNonce, clientApplicationIdentifier, it) }
    }

    // Decodes the subscriptions token in the context of one connection; the resulting types can
    // then be given to updateConnectionSubscriptions.
    suspend fun decodeNotificationSubscriptionsJwt(jwt: String, connectionIdentifier: Identifier<Connection>): NotificationSubscriptionsJWT {
        return suspendCoroutineUninterceptedOrReturn { notificationSubscriptionsUseCase.fetchNotificationSubscriptionsJwt(jwt, connectionIdentifier, it) }
    }

    companion object {
        private val TAG: String = InterappServiceModel::class.java.simpleName
    }
}
