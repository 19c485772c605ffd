/*
 * Each key's toString gives the string that DefaultPreferenceRepository uses as the storage key.
 */
package org.bralaren.android.phr.data.user

/**
 * Enumerates keys that can be used in the preference key-value store.
 */
enum class PreferenceKey(private val key: String) {
    UXReportingConsent("UxReportingConsent");

    override fun toString(): String = key
}
