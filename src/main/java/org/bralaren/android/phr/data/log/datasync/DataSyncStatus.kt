/*
 * Domain model of one sync run for a user and provider. It holds the run's times, its Status and a
 * live Tink keyset handle, and Status is stored by its constant name.
 */
package org.bralaren.android.phr.data.log.datasync

import androidx.room.TypeConverter
import java.util.Date
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.aead.AeadKeyTemplates
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

data class DataSyncStatus (
    val identifier: Identifier<DataSyncStatus>,
    val providerId: Identifier<DataProvider>,
    val userId: Identifier<User>,
    val startTime: Date,
    val modifiedTime: Date,
    val lastSyncTime: Date?,
    val state: Status,
    val keysetHandle: KeysetHandle
) {

    enum class Status {
        INITIALIZED,
        FETCHING,
        FETCH_COMPLETED,
        INSERTING,
        INSERTION_COMPLETED,
        COMPLETED,
        ERROR;


        /**
         * valueOf throws on an unknown name, and the DAO matches 'COMPLETED' and 'ERROR' as text,
         * so renaming a constant breaks stored rows and those queries; null maps to null both
         * ways.
         */
        class Converter {
            @TypeConverter
            fun toStatus(status: String?): Status? =
                status?.let{ valueOf(it) }

            @TypeConverter
            fun fromStatus(status: Status?): String? =
                status?.name
        }
    }

    companion object {
        /**
         * Each call generates a new random AES256-GCM keyset.
         */
        fun defaultKeysetHandle(): KeysetHandle =
            KeysetHandle.generateNew(AeadKeyTemplates.AES256_GCM)
    }
}
