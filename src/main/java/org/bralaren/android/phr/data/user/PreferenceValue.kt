/*
 * toString gives the stored text, which matches the constant name for both YES and NO.
 */
package org.bralaren.android.phr.data.user

/**
 * Enumerates possible values that can be assigned to keys in the preference key-value store.
 */
enum class PreferenceValue(private val key: String) {
    YES("YES"),
    NO("NO");

    class Converter

    override fun toString(): String = key
}
