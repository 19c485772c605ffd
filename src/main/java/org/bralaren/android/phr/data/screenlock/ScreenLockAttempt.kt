/*
 * Records one unlock attempt, by PIN or biometric, with its time and outcome, as a Room row; the
 * Converter stores the method as its enum name.
 */
package org.bralaren.android.phr.data.screenlock

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import com.squareup.moshi.JsonClass
import java.util.Date

@Entity(
    tableName = "screen_lock_attempt_table"
)
data class ScreenLockAttempt(
    @ColumnInfo(name = "identifier")
    @PrimaryKey
    val identifier: String,

    @ColumnInfo(
        name = "attempt_date",
        index = true,
    )
    val attemptDate: Date,
    @ColumnInfo(name = "lock_method")
    val lockMethod: LockMethod,
    @ColumnInfo(name = "did_succeed")
    val didSucceed: Boolean
) {
    @JsonClass(generateAdapter = false)
    @Keep
    enum class LockMethod {
        PIN,
        BIOMETRIC;

        class Converter {
            /**
             * valueOf throws for a name with no matching constant, so renaming a constant breaks
             * reading older rows.
             */
            @TypeConverter
            fun toLockMethod(string: String?): LockMethod? = string?.let { LockMethod.valueOf(it) }

            @TypeConverter
            fun fromLockMethod(lockMethod: LockMethod?): String? = lockMethod?.name
        }
    }
}
