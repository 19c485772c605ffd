/*
 * Defines the two application states and the short code stored for each, plus two converters:
 * Adapter for Moshi JSON and Converter for Room columns. Both map by comparing the stored code,
 * not the enum name. They differ on unrecognized input: Adapter throws, while Converter returns
 * null.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import androidx.room.TypeConverter
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson

public enum class ApplicationState(public val enumString: String) {
    ENABLED("EN"),
    DISABLED("DS");

    public class Adapter {
        @ToJson
        public fun toJson(state: ApplicationState): String {
            return state.enumString
        }

        @FromJson
        public fun fromJson(enumString: String): ApplicationState {
            return if (enumString == ENABLED.enumString) {
                ENABLED
            } else if (enumString == DISABLED.enumString) {
                DISABLED
            } else {
                // Comparison is exact, so "XX" or lowercase "en" is rejected here.
                throw JsonDataException("unknown state: $enumString")
            }
        }
    }

    public class Converter {
        @TypeConverter
        public fun toDatabaseValue(state: ApplicationState?): String? {
            return state?.enumString
        }

        @TypeConverter
        public fun fromDatabaseValue(string: String?): ApplicationState? {
            return if (string == ENABLED.enumString) {
                ENABLED
            } else if (string == DISABLED.enumString) {
                DISABLED
            } else {
                // A null column and an unknown code both read back as null, so a bad stored value
                // does not fail the query.
                null
            }
        }
    }
}
