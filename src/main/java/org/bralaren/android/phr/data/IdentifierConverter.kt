/*
 * Room type converters that turn Identifier values, lists and sets into strings and back. A single
 * identifier is stored as its toString text. Lists and sets become JSON string arrays through
 * Converters, and reading them parses each element back. A null input yields null in both
 * directions.
 */
package org.bralaren.android.phr.data

import androidx.room.TypeConverter
import org.bralaren.android.phr.data.databases.Converters

abstract class IdentifierConverter<T: Any> {
    @TypeConverter
    fun serializeList(list: List<Identifier<T>>?): String? {
        return Converters.listToJson(list?.mapNotNull { this.serializeIdentifier(it) })
    }

    @TypeConverter
    fun serializeSet(set: Set<Identifier<T>>?): String? {
        return Converters.listToJson(set?.mapNotNull { this.serializeIdentifier(it) })
    }

    @TypeConverter
    fun deserializeIdentifier(string: String?): Identifier<T>? {
        // Identifier.parse throws InvalidIdentifier on malformed text instead of returning null,
        // so a bad stored value fails the read.
        return string?.let { Identifier.parse<T>(it) }
    }

    @TypeConverter
    fun deserializeList(string: String?): List<Identifier<T>>? {
        return Converters.toListOfStrings(string)?.mapNotNull { this.deserializeIdentifier(it) }
    }

    @TypeConverter
    fun deserializeSet(string: String?): Set<Identifier<T>>? {
        // toSet collapses duplicate identifiers, so ["a","a"] reads back as a one-element set.
        return Converters.toListOfStrings(string)?.mapNotNull { this.deserializeIdentifier(it) }?.toSet()
    }

    @TypeConverter
    fun serializeIdentifier(identifier: Identifier<T>?): String? {
        return identifier?.toString()
    }
}
