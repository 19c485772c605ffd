/*
 * Stores and reads Date values as JSON strings in a private SharedPreferences file named by
 * fileName. The same DateSerializer is used both ways, so whatever writeDate stores can be decoded
 * by readDate.
 */
package org.bralaren.android.phr.data

import android.content.Context
import androidx.core.content.edit
import kotlinx.serialization.json.Json
import org.bralaren.android.common.util.DateSerializer
import java.util.Date

class SharedPreferencesRepository(private val fileName: String){

    fun readDate(context: Context, key: String): Date? {
        val prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        // A key that was never written yields null rather than a default date.
        return prefs.getString(key, null)?.let { Json.decodeFromString(DateSerializer,it) }
    }

    fun writeDate(key: String, value: Date, context: Context) {
        val prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val encoded = Json.encodeToString(DateSerializer, value)
        prefs.edit { putString(key, encoded) }
    }

    companion object
}
