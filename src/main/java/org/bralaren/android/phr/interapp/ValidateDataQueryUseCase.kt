/*
 * Checks an incoming data query against what the caller is allowed, throwing an InterappException
 * at the first failed check. invoke first turns the query into scopes. It checks the client
 * application's state and scope ceiling only when the repository is initialized. It then always
 * requires every requested data type and access pair to be covered by the connection's latest
 * consent scopes. Last, it applies structural parameter rules to v1 queries. The checks are
 * stateless companion functions, so they can also be called without an instance.
 */
package org.bralaren.android.phr.interapp

import java.util.Date
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.interapp.scope.Scope.Access
import org.bralaren.android.common.interapp.scope.ScopeComparison
import org.bralaren.android.common.supportserviceclients.appattestationservice.ApplicationState
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.repository.InterappRepository

class ValidateDataQueryUseCase(private val interappRepository: InterappRepository) {
    suspend operator fun invoke(query: DataQuery, connection: Connection) {
        val querySet = Validator.toScopes(query)

        // When the repository is not initialized, the application state and ceiling checks are
        // skipped and validation goes straight to the consent check.
        if (interappRepository.isInitialized) {
            val application =
                interappRepository.getClientApplication(connection.appId)
                    ?: throw InterappException.UnknownApplication(connection.appId)
            val applicationScopes = interappRepository.getScopes(application)
            Validator.validateClientApplication(querySet, application, applicationScopes)
        }

        val consents = interappRepository.getAuthorizationConsents(connection.authorizationConsentIdentifiers)

        // Both sides are reduced to data type and access pairs, so the third Scope field, which
        // toScopes sets to null, plays no part in the consent comparison.
        val connectionSet = connection.latestConsentScopes(consents).map {
            Pair(it.dataType, it.access)
        }.toSet()

        val queryPairSet = querySet.map { Pair(it.dataType, it.access) }.toSet()

        Validator.validateConnectionScope(queryPairSet, connectionSet)

        // Only v1 queries get the parameter rules; queries of any other version pass once the
        // scope checks succeed.
        when (query.version) {
            DataQuery.Version.v1 -> Validator.validateV1Query(query)
            else -> {
            }
        }
    }

    companion object Validator {
        @Throws(
            InterappException.ClientApplicationValidationFailed::class,
            InterappException.ExceedsMaximumAllowedScope::class
        )
        /**
         * A DISABLED application fails whatever scopes it asks for. In any other state the query
         * scopes must satisfy ScopeComparison against the application's ceiling, or
         * ExceedsMaximumAllowedScope is thrown.
         */
        fun validateClientApplication(
            queryScopes: Set<Scope>,
            clientApplication: ClientApplication,
            clientApplicationScopeCeiling: Set<Scope>
        ) {
            when (clientApplication.state) {
                ApplicationState.DISABLED -> throw InterappException.ClientApplicationValidationFailed(
                    "Application is not active"
                )

                else -> {
                    if (!ScopeComparison(
                            clientApplicationScopeCeiling,
                            queryScopes
                        ).matches()
                    ) {
                        throw InterappException.ExceedsMaximumAllowedScope()
                    }
                }
            }
        }

        @Throws(InterappException.ExceedsRequestedScope::class)
        fun validateConnectionScope(
            queryScope: Set<Pair<DataType, Access>>,
            connectionScope: Set<Pair<DataType, Access>>
        ) {
            // This is a subset check with exact access match. For example, query {(X, READ)}
            // against connection {(X, READ), (Y, READ)} passes, while {(X, WRITE)} fails. An empty
            // query set always passes.
            if (!connectionScope.containsAll(queryScope)) {
                throw InterappException.ExceedsRequestedScope("DataTypes not requested yet")
            }
        }

        /**
         * The data types of every DataTypes parameter are merged into one set, and each type is
         * paired with a single access. A query with no DataTypes parameter yields an empty set.
         * first() needs at least one Action parameter; with none, a NoSuchElementException is
         * thrown, and with several only the first one decides the access.
         */
        fun toScopes(query: DataQuery): Set<Scope> {
            val scopeDataTypes = query.getParametersOfType(DataQuery.Parameter.DataTypes::class.java)
                .map { (it as DataQuery.Parameter.DataTypes).dataTypes }
                .fold(setOf<DataType>()) { acc, d -> acc.plus(d) }
                .toSet()

            val action = (query.getParametersOfType(DataQuery.Parameter.Action::class.java)
                .first() as DataQuery.Parameter.Action).action

            // The when has no else branch, so it covers every Action value, and all scopes of one
            // query share the same access.
            val scopeAccess = when (action) {
                DataQuery.Action.read -> Access.READ
                DataQuery.Action.write -> Access.WRITE
            }
            // Example: DataTypes parameters [A, B] and [B] with action read give {Scope(A, READ,
            // null), Scope(B, READ, null)}.
            return scopeDataTypes.map { dataType ->
                Scope(dataType, scopeAccess, null)
            }.toSet()
        }

        @Throws(InterappException.BadRequest::class)
        fun validateV1Query(dataQuery: DataQuery) {
            // Sample queries accept only After, FetchedAfter, Before, Action and DataTypes
            // parameters; any other parameter class throws BadRequest.
            val validateSampleParameter = { param: DataQuery.Parameter ->
                when (param) {
                    is DataQuery.Parameter.After -> Unit
                    is DataQuery.Parameter.FetchedAfter -> Unit
                    is DataQuery.Parameter.Before -> Unit
                    is DataQuery.Parameter.Action -> Unit
                    is DataQuery.Parameter.DataTypes -> Unit

                    else -> throw InterappException.BadRequest(
                        "Unsupported v1 sample query parameter"
                    )
                }
            }

            // Record-update queries accept only After, Action and Before, so a DataTypes or
            // FetchedAfter parameter is rejected here even though the count pass below lists them.
            val validateRecordUpdatesParameter = { param: DataQuery.Parameter ->
                when (param) {
                    is DataQuery.Parameter.After -> Unit
                    is DataQuery.Parameter.Action -> Unit
                    is DataQuery.Parameter.Before -> Unit

                    else -> throw InterappException.BadRequest(
                        "Unsupported v1 record updates query parameter"
                    )
                }
            }

            // This per-parameter pass rejects unsupported kinds before the counting pass; query
            // types other than sample and recordUpdates are not checked at all.
            when (dataQuery.queryType) {
                DataQuery.QueryType.sample -> dataQuery.parameters.forEach(validateSampleParameter)
                DataQuery.QueryType.recordUpdates -> dataQuery.parameters.forEach(
                    validateRecordUpdatesParameter
                )

                else -> {}
            }

            when (dataQuery.queryType) {
                DataQuery.QueryType.sample,
                DataQuery.QueryType.recordUpdates -> {
                    // Each listed class is looked up in turn: every type may appear at most once,
                    // and Action must appear exactly once.
                    val parametersAllowed = listOf(
                        DataQuery.Parameter.After::class.java,
                        DataQuery.Parameter.Before::class.java,
                        DataQuery.Parameter.Action::class.java,
                        DataQuery.Parameter.DataTypes::class.java,
                        DataQuery.Parameter.FetchedAfter::class.java,
                    )

                    var beforeDate: Date? = null
                    var afterDate: Date? = null
                    for (parameterType in parametersAllowed) {
                        val param = dataQuery.getParametersOfType(parameterType)
                        // Zero parameters of a type is accepted for every type except Action. Two
                        // or more of any listed type throw BadRequest naming that class.
                        when (param.size) {
                            0 -> when (parameterType) {
                                DataQuery.Parameter.Action::class.java -> throw InterappException.BadRequest(
                                    "Must send action parameter"
                                )
                            }

                            // A single parameter either records a date bound or, for Action,
                            // rejects write, so only read queries pass v1 validation.
                            1 -> when (val parameter = param.first()) {
                                is DataQuery.Parameter.DataTypes -> null
                                is DataQuery.Parameter.After -> afterDate =
                                    (parameter as DataQuery.Parameter.After).date

                                is DataQuery.Parameter.Before -> beforeDate =
                                    (parameter as DataQuery.Parameter.Before).date

                                is DataQuery.Parameter.Action -> when ((parameter as DataQuery.Parameter.Action).action) {
                                    // Throw write action is not supported
                                    DataQuery.Action.write -> throw InterappException.BadRequest(
                                        "Unsupported v1 parameter"
                                    )

                                    else -> null
                                }

                                is DataQuery.Parameter.FetchedAfter -> null

                                else -> throw InterappException.BadRequest("Unsupported v1 parameter")
                            }

                            else -> throw InterappException.BadRequest(
                                "More than 1 parameter of type ${parameterType.simpleName} sent in query"
                            )
                        }
                    }

                    // This check runs only when both bounds are present. For example, Before
                    // earlier than After throws, while equal dates pass because the comparison is
                    // strict.
                    if (beforeDate != null && afterDate != null && beforeDate < afterDate)
                        throw InterappException.BadRequest(
                            "Before date parameter cannot be before After date parameter"
                        )
                }

                else -> {}
            }
        }
    }
}
