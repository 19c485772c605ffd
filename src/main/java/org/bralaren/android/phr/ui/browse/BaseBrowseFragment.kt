/*
 * The mHealth browse screen for destinations that hand in their query and onward route through
 * createQuery/createDirections.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.user.User

/**
 * Adapts the mHealth browse screen to subclasses that supply createQuery and createDirections, and
 * forwards the abstract members to them.
 */
abstract class BaseBrowseFragment : BrowseMHealthResourcesFragment() {

    abstract fun createQuery(): BrowseMHealthDataQuery

    abstract fun createDirections(recordId: Identifier<EncryptedFHIRRRecord>, userId: Identifier<User>): NavDirections

    /**
     * This is a getter, not a stored value, so createQuery runs again on every read; loadRows
     * reads it inside withContext(Dispatchers.IO).
     */
    override val dataQuery: BrowseMHealthDataQuery
        get() = createQuery()

    /**
     * The browse adapter calls this with the tapped record's ids and navigates to the returned
     * route.
     */
    override fun directions(recordId: Identifier<EncryptedFHIRRRecord>, userId: Identifier<User>): NavDirections =
        createDirections(recordId, userId)
}
