/*
 * Controls a profile reminder that shows until it is dismissed. Dismissing stores a date under a
 * fixed key. While that entry exists, shouldShowProfileReminder returns false. The stored date is
 * only checked for presence.
 */
package org.bralaren.android.phr.data.user

import android.content.Context
import org.bralaren.android.phr.data.SharedPreferencesRepository
import java.util.Date

class ProfileReminderRepository(
    private val sharedPreferencesRepository: SharedPreferencesRepository
) {
    fun shouldShowProfileReminder(context: Context): Boolean {
        return sharedPreferencesRepository.readDate(context, PROFILE_NEVER_SHOW_KEY_V1) == null
    }

    fun dismissProfileReminder(context: Context) {
        sharedPreferencesRepository.writeDate(PROFILE_NEVER_SHOW_KEY_V1, Date(), context)
    }

    companion object {
        private const val PROFILE_NEVER_SHOW_KEY_V1 = "profile_never_show_key_v1"
    }
}
