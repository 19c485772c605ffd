/*
 * Defines the stored user record as a Room entity in "user_table", keyed by its Identifier, with
 * names, dates, gender and the isPrimary and isCurrent flags. Gender is a nested enum whose
 * Converter stores each value as its constant name and whose label method maps each constant to a
 * string resource. An extension function builds the badge initials from the name fields.
 */
package org.bralaren.android.phr.data.user

import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import java.util.Date
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier

/**
 * The name fields and isCurrent are var, so they can change on a loaded instance. The other fields
 * are fixed once the object is built.
 */
@Entity(tableName = "user_table")
data class User(
        @PrimaryKey
        @ColumnInfo(name = "identifier")
        val identifier: Identifier<User>,
        @ColumnInfo(name = "given_name")
        var givenName: String?,
        @ColumnInfo(name = "family_name")
        var familyName: String?,
        @ColumnInfo(name = "display_name")
        var displayName: String?,
        @ColumnInfo(name = "date_of_birth")
        val dateOfBirth: Date?,
        @ColumnInfo(name = "date_added")
        val dateAdded: Date,
        @ColumnInfo(name = "gender")
        val gender: GenderSelection?,
        @ColumnInfo(name = "is_primary")
        val isPrimary: Boolean,
        @ColumnInfo(name = "is_current")
        var isCurrent: Boolean,
    ){

    enum class GenderSelection {
        @Keep
        male,

        @Keep
        female,

        @Keep
        nonBinary,

        @Keep
        declined,
        ;

        // Room converter storing the enum by its name
        class Converter {
            @TypeConverter
            fun fromValue(value: String?): GenderSelection? {
                // A null column gives null. A stored string that matches no constant makes valueOf
                // throw IllegalArgumentException.
                return value?.let { GenderSelection.valueOf(it) }
            }

            @TypeConverter
            fun toValue(selection: GenderSelection?): String? {
                return selection?.name
            }
        }

        @StringRes
        fun getLabelResource(): Int {
            // The when is exhaustive, so a new constant will not compile until it is given a label
            // here.
            return when (this) {
                GenderSelection.male -> R.string.gender_selection_male
                GenderSelection.female -> R.string.gender_selection_female
                GenderSelection.nonBinary -> R.string.gender_selection_nonbinary
                GenderSelection.declined -> R.string.gender_selection_declined
            }
        }
    }
}

/**
 * Up to two letters for the user's badge: the first letters of the given and family names, or of
 * the display name when neither name is set.
 */
fun User.initials(): String {
    // Blank names trim to empty and add no letter. For example, given " ann " and family "Lee",
    // this gives ['a', 'L'], which becomes "AL".
    val fromNames = listOfNotNull(givenName, familyName).mapNotNull { it.trim().firstOrNull() }
    // The display name is used only when neither name gives a letter. If no name gives one, the
    // result is "".
    val letters = fromNames.ifEmpty { listOfNotNull(displayName?.trim()?.firstOrNull()) }
    return letters.joinToString("").uppercase()
}
