/*
 * Models a data query as a version, a query type and a set of typed parameters, and converts it to
 * and from a URI. buildUri writes the version and query type as path segments and each parameter
 * as a query parameter named by its Key. fromUri reads the same layout back through the enum
 * names, so renaming any of these enum constants changes the URI format. The uri property caches
 * buildUri's result, and getParametersOfType picks the parameters of one subclass out of the set.
 */
package org.bralaren.android.common.interapp.dataquery.request

import android.net.Uri
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.dataquery.QueryUtils
import org.bralaren.android.common.interapp.scope.DataType
import java.io.Serializable
import java.util.Date

@Suppress("WRONG_MULTIPLE_DECLARATIONS_IN_ONE_LINE", "WRONG_NEWLINES")
class DataQuery(
    val version: Version,
    val queryType: QueryType,
    val parameters: Set<Parameter>
) {
    /**
     * Built once on first access, so it reflects the parameters as they were at that moment.
     */
    val uri: Uri by lazy { buildUri() }
    companion object {
        val scheme = "commonhealth"

        fun fromUri(uri: Uri): DataQuery? {
            // Only URIs with this scheme and no authority are accepted; buildUri never sets an
            // authority.
            if (uri.scheme != scheme || uri.authority != null) return null
            val params = mutableSetOf<Parameter>()
            return try {
                // Path segment 0 is the version and segment 1 the query type, e.g. v1 and sample;
                // a missing segment or an unknown name throws, and the result is null.
                val version = Version.valueOf(uri.pathSegments[0])
                val queryType = QueryType.valueOf(uri.pathSegments[1])
                uri.queryParameterNames.forEach {
                    // getQueryParameters returns every value of a repeated key, which dataTypes
                    // needs; the single-valued keys below use only values[0].
                    val values = uri.getQueryParameters(it)
                    try {
                        // An unknown key name makes valueOf throw IllegalArgumentException, which
                        // becomes BadRequest below.
                        when (Parameter.Key.valueOf(it)) {
                            Parameter.Key.dataTypes -> {
                                // Each dataTypes value is one DataType in JSON; values that
                                // fromJson maps to null are dropped, so the set can be empty.
                                params.add(
                                    Parameter.DataTypes(
                                        values.mapNotNull { DataType.fromJson(it) }.toSet()
                                    )
                                )
                            }
                            Parameter.Key.before -> {
                                params.add(
                                    Parameter.Before(
                                        date = QueryUtils.parseDate(values[0])
                                            ?: throw InterappException.BadRequest("Cannot parse Before query parameter date string")
                                    )
                                )
                            }
                            Parameter.Key.after -> {
                                params.add(
                                    Parameter.After(
                                        date = QueryUtils.parseDate(values[0])
                                            ?: throw InterappException.BadRequest("Cannot parse After query parameter date string")
                                    )
                                )
                            }
                            Parameter.Key.action -> {
                                // An unknown action name also throws IllegalArgumentException from
                                // valueOf.
                                params.add(Parameter.Action(Action.valueOf(values[0])))
                            }
                            Parameter.Key.fetchedAfter -> {
                                params.add(
                                    Parameter.FetchedAfter(
                                        date = QueryUtils.parseDate(values[0])
                                            ?: throw InterappException.BadRequest("Cannot parse FetchedAfter query parameter date string")
                                    )
                                )
                            }
                        }
                    } catch (e: IllegalArgumentException) {
                        // Enum and index errors for one parameter become BadRequest; the outer
                        // handler then turns any Exception into a null result.
                        throw InterappException.BadRequest()
                    } catch (e: IndexOutOfBoundsException) {
                        throw InterappException.BadRequest()
                    }
                }
                return DataQuery(version, queryType, params)
            } catch (e: Exception) {
                // fromUri reports every failure it catches as null rather than throwing.
                null
            }
        }
    }

    /**
     * Casts each parameter to the requested class and keeps those that fit; e.g.
     * Before::class.java on {Action(read), Before(d)} gives {Before(d)}.
     */
    fun <T : Parameter> getParametersOfType(parameterType: Class<T>): Set<T> {
        return this.parameters
            .mapNotNull {
                try {
                    parameterType.cast(it)
                } catch (e: ClassCastException) {
                    null
                }
            }
            .toSet()
    }

    private fun buildUri(): Uri {
        val uriBuilder = Uri.Builder().scheme(scheme)
            .appendPath(this.version.toString())
            .appendPath(this.queryType.toString())

        this.parameters.forEach {
            when (it) {
                is Parameter.DataTypes -> {
                    // Writes one query value per DataType under the same key, which fromUri
                    // gathers again with getQueryParameters.
                    it.dataTypes.forEach { dataType ->
                        uriBuilder.appendQueryParameter(it.key.name, dataType.toJson())
                    }
                }
                is Parameter.After -> uriBuilder.appendQueryParameter(it.key.name, QueryUtils.formatDate(it.date))
                is Parameter.Before -> uriBuilder.appendQueryParameter(it.key.name, QueryUtils.formatDate(it.date))
                is Parameter.Action -> uriBuilder.appendQueryParameter(it.key.name, it.action.name)
                is Parameter.FetchedAfter -> uriBuilder.appendQueryParameter(it.key.name, QueryUtils.formatDate(it.date))
            }
        }
        return uriBuilder.build()
    }

    /**
     * Constant names are written into the path and matched with valueOf, so they are part of the
     * URI format.
     */
    enum class Version {
        v1
    }

    /**
     * Written by name into the action query parameter and parsed back with valueOf.
     */
    enum class Action() {
        read,
        write
    }

    enum class QueryType() {
        sample,
        recordUpdates
    }

    /**
     * Each subclass fixes its key, which buildUri uses as the query parameter name and fromUri
     * matches to pick the subclass.
     */
    sealed class Parameter: Serializable {
        enum class Key {
            dataTypes,
            before,
            after,
            action,
            fetchedAfter
        }

        abstract val key: Key
        class DataTypes(val dataTypes: Set<DataType>) : Parameter() {
            override val key: Key = Key.dataTypes
        }

        class Before(val date: Date) : Parameter() {
            override val key: Key = Key.before
        }

        class After(val date: Date) : Parameter() {
            override val key: Key = Key.after
        }

        class FetchedAfter(val date: Date) : Parameter() {
            override val key: Key = Key.fetchedAfter
        }

        /**
         * The name is qualified because inside Parameter a bare Action would refer to this nested
         * class.
         */
        class Action(val action: org.bralaren.android.common.interapp.dataquery.request.DataQuery.Action) :
            Parameter() {
            override val key: Key = Key.action
        }
    }

    public class Builder(version: Version = Version.v1) {

        private var version: Version? = null
        private var queryType: QueryType = QueryType.sample
        private var action: Action = Action.read
        private var parameters: MutableSet<Parameter> = hashSetOf()
    }

    public class RecordUpdatesQueryBuilder(
        version: Version = Version.v1
    ) {
        private val version: Version? = null
        private val queryType: QueryType = QueryType.recordUpdates
        private var before: Date? = null
        private var after: Date? = null
        private var fetchedAfter: Date? = null
    }

    public class ReadQueryBuilder(version: Version = Version.v1) {
        class ActionTypeException: Exception()
        private val version: Version? = null
        private var queryType: QueryType = QueryType.sample
        private var parameters: MutableSet<Parameter> = mutableSetOf(Parameter.Action(Action.read))
    }
}
