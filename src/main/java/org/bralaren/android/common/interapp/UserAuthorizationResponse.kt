package org.bralaren.android.common.interapp

import androidx.room.TypeConverter

/**
 * The user's answer on the consent screen. The constant name is sent in the redirect URI and
 * stored in the database.
 */
enum class UserAuthorizationResponse {
    consented,
    canceled;

    class Converter {
        @TypeConverter
        fun fromUserResponse(response: UserAuthorizationResponse?): String? = response?.name

        @TypeConverter
        fun toUserResponse(name: String?): UserAuthorizationResponse? = name?.let { valueOf(it) }
    }
}
