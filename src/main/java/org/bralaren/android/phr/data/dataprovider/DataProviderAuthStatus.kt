/*
 * The connection states a data provider can be in, with a Room converter that stores each state as
 * its constant name.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.TypeConverter

enum class DataProviderAuthStatus {
    active,
    needsAuth,
    needsVerification,
    deleted,
    intentionallyDisconnected;

    class Converter {

        /**
         * A null value stays null. valueOf matches names exactly and throws for any other text, so
         * "Active" fails.
         */
        @TypeConverter
        fun fromString(value: String?): DataProviderAuthStatus? {
            return value?.let {
                valueOf(it)
            }
        }

        /**
         * Storing the constant name means that renaming a constant leaves rows saved earlier
         * unreadable.
         */
        @TypeConverter
        fun toStoredName(dataProviderAuthStatus: DataProviderAuthStatus?): String? {
            return dataProviderAuthStatus?.let {
                dataProviderAuthStatus.name
            }
        }

    }

}
