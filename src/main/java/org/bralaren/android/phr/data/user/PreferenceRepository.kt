/*
 * A suspending contract for reading and writing enum-typed preferences; a read may return null.
 */
package org.bralaren.android.phr.data.user

interface PreferenceRepository {
    suspend fun getPreference(key: PreferenceKey): PreferenceValue?
    suspend fun setPreference(key: PreferenceKey, value: PreferenceValue)
}
