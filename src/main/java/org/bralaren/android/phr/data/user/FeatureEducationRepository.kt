/*
 * Tracks which features the user has seen. A feature counts as seen once any date is stored under
 * its key. Marking a feature stores the current time, and the stored time is never read back.
 */
package org.bralaren.android.phr.data.user

import android.content.Context
import org.bralaren.android.phr.data.SharedPreferencesRepository
import java.util.Date

class FeatureEducationRepository(
    private val sharedPreferencesRepository: SharedPreferencesRepository
) {
    fun isFeatureSeen(featureKey: String, context: Context): Boolean {
        return sharedPreferencesRepository.readDate(context, featureKey) != null
    }

    fun markFeatureSeen(featureKey: String, context: Context) {
        sharedPreferencesRepository.writeDate(featureKey, Date(), context)
    }

    companion object
}
