/*
 * Records when the account was created by storing the current time under a fixed key. It reads
 * that time back as a LocalDate, or as null if nothing has been stored.
 */
package org.bralaren.android.phr.data.user

import android.content.Context
import org.bralaren.android.common.time.dates.toLocalDate
import org.bralaren.android.phr.data.SharedPreferencesRepository
import java.time.LocalDate
import java.util.Date

class InitialAccountCreationDateRepository(
    private val sharedPreferencesRepository: SharedPreferencesRepository
) {
    fun getAccountCreationDate(context: Context): LocalDate? =
        sharedPreferencesRepository.readDate(context, ACCOUNT_CREATION_KEY_V1)?.toLocalDate()

    /**
     * Each call overwrites the stored date, so it must run only once, at creation, to keep the
     * original date.
     */
    fun setAccountCreationDate(context: Context) {
        sharedPreferencesRepository.writeDate(ACCOUNT_CREATION_KEY_V1, Date(), context)
    }

    companion object {
        private const val ACCOUNT_CREATION_KEY_V1 = "account_creation_date_v1"
    }
}
