/*
 * Holds a set of requested scopes and converts it to and from JSON with Moshi. Each call builds a
 * new Moshi instance with the DataType adapter registered.
 */
package org.bralaren.android.common.interapp.scope

import java.io.Serializable
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
class ScopeRequest(val scopes: Set<Scope>) : Serializable {

    fun toJson(): String {
        val moshi = Moshi.Builder().add(DataType.adapter).build()
        val adapter = moshi.adapter(ScopeRequest::class.java)
        return adapter.toJson(this)
    }

    companion object {
        fun fromJson(jsonString: String): ScopeRequest? {
            val moshi = Moshi.Builder().add(DataType.adapter).build()
            // Returns null when the JSON is a literal null, and throws when the JSON is malformed.
            return moshi.adapter(ScopeRequest::class.java).fromJson(jsonString)
        }
    }

    class Builder(scopes: Set<Scope> = emptySet())
}
