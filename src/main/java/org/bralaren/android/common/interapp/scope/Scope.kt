/*
 * Pairs a data kind with read or write access and an optional list of allowed record codes, and
 * converts it to and from JSON. Both directions register DataType.adapter, so dataType is carried
 * as an object holding only its label.
 */
package org.bralaren.android.common.interapp.scope

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import java.io.Serializable

@Keep
@JsonClass(generateAdapter = true)
data class Scope(val dataType: DataType, val access: Access, val recordCodeAllowList: List<ScopedCodeAllowListEntry>?): Serializable {

    @Keep
    enum class Access { READ, WRITE }

    fun toJson(): String {
        val moshi = Moshi.Builder().add(DataType.adapter).build()
        val jsonAdapter = moshi.adapter(Scope::class.java)
        return jsonAdapter.toJson(this)
    }
    companion object {
        /**
         * A missing dataType or access field makes the generated adapter throw, while
         * recordCodeAllowList may be absent.
         */
        fun fromJson(jsonString: String): Scope? {
            val moshi = Moshi.Builder().add(DataType.adapter).build()
            val jsonAdapter = moshi.adapter(Scope::class.java)
            return jsonAdapter.fromJson(jsonString)
        }
    }
}
