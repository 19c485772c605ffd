/*
 * The mHealth browse screen for destinations that hand in their query and onward route through
 * getMHealthQuery/toBrowseDirections.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.user.User

/**
 * Adapts the mHealth browse screen to subclasses that supply getMHealthQuery and
 * toBrowseDirections, and forwards the abstract members to them.
 */
abstract class BaseBrowseMHealthResourcesFragment : BrowseMHealthResourcesFragment() {

    abstract fun getMHealthQuery(): BrowseMHealthDataQuery

    abstract fun toBrowseDirections(recordId: Identifier<EncryptedFHIRRRecord>, userId: Identifier<User>): NavDirections

    /**
     * This is recomputed on each read, and loadRows reads it on the IO dispatcher, so
     * getMHealthQuery runs off the main thread.
     */
    override val dataQuery: BrowseMHealthDataQuery
        get() = getMHealthQuery()

    /**
     * The tapped record's identifier and user id pass through unchanged.
     */
    override fun directions(recordId: Identifier<EncryptedFHIRRRecord>, userId: Identifier<User>): NavDirections =
        toBrowseDirections(recordId, userId)
}
