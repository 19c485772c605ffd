/*
 * Turns a user's stored verifiable credentials into a browsing model, grouped by data provider,
 * and streams that model to a caller-supplied scope. Incoming requests and background observers
 * each feed Action messages into one reducer actor, which holds an InternalState and turns each
 * state into a VerifiableCredentialsForBrowsingModel on the model channel. One observer follows
 * the current user and, for each user, the set of stored credential ids. Another follows the data
 * provider list. Summary details for individual credentials are built on request by decoding each
 * credential's JWT and parsing its embedded FHIR bundle.
 */
package org.bralaren.android.phr.browse

import timber.log.Timber

import android.content.Context

import ca.uhn.fhir.context.FhirVersionEnum
import ca.uhn.fhir.util.BundleUtil

import com.squareup.moshi.Moshi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

import org.hl7.fhir.dstu2.model.Bundle
import org.hl7.fhir.instance.model.api.IBaseBundle
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.browse.GetVerifiableCredentialsForBrowsingUseCase.VerifiableCredentialsForBrowsingActor.Action
import org.bralaren.android.phr.model.genericReduxActor
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialJWT

import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class GetVerifiableCredentialsForBrowsingUseCase constructor(
    val userRepository: UserRepository,
    val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    val dataProviderRepository: SMARTDataProviderRepository,
    val fhirContextFactory: FHIRContextFactory
) {
    /**
     * Builds the actor and starts both observers before the request loop, so state updates can
     * flow even if the caller never sends a request. The returned pair is the caller's only
     * handle: requests go in on the first channel, and models come out on the second. Both
     * channels are unbounded, so sends never suspend for lack of room.
     */
    operator fun invoke(
        context: Context,
        coroutineScope: CoroutineScope
    ): ChannelPair<VerifiableCredentialDeletionState, VerifiableCredentialsForBrowsingModel> {
        val actionChannel = Channel<VerifiableCredentialDeletionState>(Channel.UNLIMITED)
        val modelChannel = Channel<VerifiableCredentialsForBrowsingModel>(Channel.UNLIMITED)
        val actor = VerifiableCredentialsForBrowsingActor.buildActor(
            coroutineScope,
            modelChannel,
            InternalState(null, null, null, null)
        )
        setupActorChannel(coroutineScope, actor)
        coroutineScope.launch {
            actionChannel.consumeEach {
                // Requests are handled one at a time in arrival order. A slow request delays the
                // ones queued behind it.
                requestHandler(context, coroutineScope, it, actor)
            }
        }

        return ChannelPair(actionChannel, modelChannel)
    }

    /**
     * The DeleteVerifiableCredentials request builds summary infos for the listed ids and sends
     * them in one batch. Idle only sends Loading, which the reducer passes through unchanged. Any
     * other request state is ignored.
     */
    suspend fun requestHandler(
        context: Context,
        scope: CoroutineScope,
        request: VerifiableCredentialDeletionState,
        sendChannel: SendChannel<Action>
    ) {
        when (request) {
            is VerifiableCredentialDeletionState.DeleteVerifiableCredentials -> {
                val actions = request
                    .vcIds
                    .map { vcIdentifier ->
                        scope.async(Dispatchers.IO) {
                            try {
                                val jws = fhirRecordsDataSourceRepository
                                    .getVerifiableCredentialJwt(
                                        request.userId,
                                        vcIdentifier
                                    )
                                    ?: throw Exception("No VC with that id")
                                vcIdentifier to buildSummaryInfo(jws)
                            } catch (e: Throwable) {
                                Timber.w(e, "Exception getting verifiable credential JWS")
                                // A failed id is reported through the request's callback and then
                                // dropped by filterNotNull. For example, with ids A, B and C where
                                // B fails, only A and C reach the actor.
                                request.onFailure(vcIdentifier)
                                null
                            }
                        }
                    }
                    .awaitAll()
                    .filterNotNull()
                sendChannel.send(
                    Action.UpdateVerifiableCredentialSummaryInfos(
                        actions
                    )
                )
            }
            is VerifiableCredentialDeletionState.Idle -> {
                sendChannel.send(Action.Loading)
            }
            else -> { }
        }
    }

    /**
     * Both observers run for as long as the scope lives. Their sends are all funnelled into the
     * single actor channel, so the reducer sees them in one sequence.
     */
    private fun setupActorChannel(
        scope: CoroutineScope,
        actor: SendChannel<Action>
    ) {
        scope.launch(Dispatchers.IO) {
            userRepository
                .observeCurrentUser()
                .flowOn(Dispatchers.Default)
                .distinctUntilChanged { old, new ->
                    old?.identifier == new?.identifier
                }
                .collectLatest { currentUser ->
                    actor.send(Action.UpdateCurrentUser(currentUser))
                    if (currentUser == null) return@collectLatest

                    fhirRecordsDataSourceRepository
                        .getVerifiableCredentialIds(currentUser.identifier)
                        // Only reload credentials when the ids change
                        .distinctUntilChanged()
                        .collect { ids ->
                            fhirRecordsDataSourceRepository
                                .getVerifiableCredentials(
                                    currentUser.identifier,
                                    ids.toSet()
                                )
                                .let { vcs ->
                                    actor.send(
                                        Action.UpdateVerifiableCredentials(vcs)
                                    )
                                }
                        }
                }
        }
        scope.launch(Dispatchers.IO) {
            dataProviderRepository
                .observeDataProviders()
                .collect { dataProviders ->
                    actor.send(Action.UpdateDataProviders(dataProviders))
                }
        }
    }

    /**
     * Throws if the FHIR version is missing, is not a string, or is not recognized by
     * FhirVersionEnum. requestHandler catches these throws as a failure for that id.
     */
    private fun buildSummaryInfo(
        jwt: VerifiableCredentialJWT
    ): VerifiableCredentialSummaryInfo {
        val formattedCredentialIssuanceDate = jwt
            .iat
            ?.let { iat ->
                DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.MEDIUM)
                    .format(
                        LocalDateTime.ofInstant(
                            Instant.ofEpochSecond(iat),
                            ZoneId.systemDefault()
                        )
                    )
            }
            .orEmpty()
        val fhirVersion = jwt.vc.credentialSubject["fhirVersion"]
            ?: throw Exception("Missing FHIR Version")
        if (fhirVersion !is String) throw Exception("Malformed FHIR Version")

        val fhirContext = FhirVersionEnum
            .forVersionString(fhirVersion)
            ?.let {
                fhirContextFactory.getContextForVersion(it)
            }
            ?: throw Exception("Malformed FHIR Version")

        val fhirBundle = jwt.vc.credentialSubject["fhirBundle"]
        // The bundle arrives as a generic map. It is serialized back to JSON with Moshi so the
        // HAPI parser for the credential's FHIR version can read it as a bundle.
        val resources = if (fhirBundle is Map<*, *>) {
            fhirBundle.let { fhirBundleMap ->
                Moshi.Builder()
                    .build()
                    .adapter(
                        Map::class.java
                    ).toJson(fhirBundleMap)
            }.let { fhirBundleJson ->
                fhirContext.newJsonParser()
                    .parseResource(
                        fhirBundleJson
                    ) as IBaseBundle
            }.let {
                BundleUtil.toListOfResources(fhirContext, it)
            }
        } else null
        // A bundle holding three entries gives "Contains 3 FHIR Resources". A fhirBundle value
        // that is absent or not a map gives "Unknown payload".
        val description = if (resources == null) "Unknown payload" else "Contains ${resources.size} FHIR Resources"

        val credentialTitle = "Fix Title"

        // Type strings outside the three known values are dropped, and toSet removes repeats. A
        // type list of only unknown strings therefore yields an empty set.
        val credentialTypes = jwt
            .vc
            .type
            .mapNotNull {
                when (it) {
                    "VerifiableCredential" -> CredentialType.VERIFIABLE_CREDENTIAL
                    "https://healthwallet.cards#covid19" -> CredentialType.COVID19
                    "https://healthwallet.cards#presentation-context-online" -> CredentialType.PRESENTATION_ONLINE
                    else -> null
                }
            }
            .toSet()

        return VerifiableCredentialSummaryInfo(
            credentialTitle,
            formattedCredentialIssuanceDate,
            description,
            credentialTypes
        )
    }

    /**
     * Holds the messages and pure state functions that genericReduxActor is built from. All state
     * changes go through reduceState.
     */
    class VerifiableCredentialsForBrowsingActor {
        sealed class Action {
            object Loading: Action()
            data class UpdateCurrentUser(
                val currentUser: User?
            ): Action()
            data class UpdateDataProviders(
                val dataProviders: List<DataProvider>
            ): Action()
            data class UpdateVerifiableCredentials(
                val vcs: List<EncryptedVerifiableCredential>
            ): Action()
            data class UpdateVerifiableCredentialSummaryInfos(
                val summaryInfos: List<Pair<Identifier<EncryptedVerifiableCredential>, VerifiableCredentialSummaryInfo>>
            ): Action()
        }

        companion object {
            fun buildActor(
                coroutineScope: CoroutineScope,
                sendChannel: SendChannel<VerifiableCredentialsForBrowsingModel>,
                initialState: InternalState
            ): SendChannel<Action> {
                // The reducer and transformer are handed to genericReduxActor together with the
                // model channel. The returned SendChannel is where every Action is posted.
                return coroutineScope.genericReduxActor(
                    initialState = initialState,
                    reducer = { s, a ->
                        reduceState(s, a)
                    },
                    transformer = { s ->
                        buildModel(s)
                    },
                    sendChannel = sendChannel
                )
            }

            /**
             * Returns null while any of the three required fields is still null. After a user
             * update, the credential list is an empty list rather than null. Once providers are
             * known, a model with no groups can then be built.
             */
            private fun buildModel(state: InternalState): VerifiableCredentialsForBrowsingModel? {
                if (
                    state.dataProviderMap == null ||
                    state.currentUser == null ||
                    state.verifiableCredentials == null
                ) return null

                return state.verifiableCredentials
                    .groupBy {
                        it.providerId
                    }
                    .map {
                        val providerId = it.key
                        val provider = state.dataProviderMap[providerId]
                        val vcGroupForProvider = it.value
                        VerifiableCredentialSummaries(
                            provider,
                            vcGroupForProvider.map { vc ->
                                VerifiableCredentialSummary(
                                    vc.identifier,
                                    state.currentUser.identifier,
                                    state.summaryInfos?.get(vc.identifier)
                                )
                            }
                        )
                    }
                    .let {
                        VerifiableCredentialsForBrowsingModel(
                            state.currentUser,
                            it
                        )
                    }
            }

            /**
             * Every branch returns a new InternalState rather than changing the old one.
             */
            fun reduceState(
                state: InternalState,
                action: Action
            ): InternalState {
                return when (action) {
                    is Action.Loading -> state
                    is Action.UpdateCurrentUser -> {
                        // Switching user, including to null, empties the credential list and
                        // summary map. This keeps data from the previous user out of the next
                        // model. Providers are not tied to a user, so they are kept.
                        InternalState(
                            currentUser = action.currentUser,
                            dataProviderMap = state.dataProviderMap,
                            verifiableCredentials = listOf(),
                            summaryInfos = mapOf()
                        )
                    }
                    is Action.UpdateDataProviders -> {
                        InternalState(
                            currentUser = state.currentUser,
                            dataProviderMap = action
                                .dataProviders
                                .map { it.identifier to it }
                                .toMap(),
                            verifiableCredentials = state.verifiableCredentials,
                            summaryInfos = state.summaryInfos
                        )
                    }
                    is Action.UpdateVerifiableCredentials -> {
                        InternalState(
                            currentUser = state.currentUser,
                            dataProviderMap = state.dataProviderMap,
                            verifiableCredentials = action.vcs,
                            summaryInfos = state.summaryInfos
                        )
                    }
                    is Action.UpdateVerifiableCredentialSummaryInfos -> {
                        InternalState(
                            currentUser = state.currentUser,
                            dataProviderMap = state.dataProviderMap,
                            verifiableCredentials = state.verifiableCredentials,
                            summaryInfos = (state.summaryInfos ?: mapOf())
                                .plus(
                                    action.summaryInfos.toMap()
                                )
                        )
                    }
                }
            }
        }
    }

    /**
     * A null field means that input has not arrived yet, which buildModel treats as not ready. An
     * empty field means that input arrived and held nothing.
     */
    data class InternalState(
        val currentUser: User?,
        val dataProviderMap: Map<Identifier<DataProvider>, DataProvider>?,
        val verifiableCredentials: List<EncryptedVerifiableCredential>?,
        val summaryInfos: Map<Identifier<EncryptedVerifiableCredential>, VerifiableCredentialSummaryInfo>?
    )
}
