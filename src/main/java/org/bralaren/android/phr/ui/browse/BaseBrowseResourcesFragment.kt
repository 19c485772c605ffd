/*
 * The records-query browse screen for destinations that hand in their query and onward route
 * through getDataQuery/toBrowseDirections.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.FHIRRecordsDataQuery
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.resource.ResourceDetailType

/**
 * Adapts the records-query browse screen to subclasses that supply getDataQuery and
 * toBrowseDirections, and forwards the abstract members to them.
 */
abstract class BaseBrowseResourcesFragment : BrowseResourcesFragment() {

    abstract fun getDataQuery(): FHIRRecordsDataQuery

    abstract fun toBrowseDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        resourceDetailType: ResourceDetailType,
    ): NavDirections

    /**
     * This getter calls getDataQuery on every read, and BrowseResourcesFragment reads it in
     * recordTypes and once per showsSummaries call, so it can run many times for one screen.
     */
    override val recordsQuery: FHIRRecordsDataQuery
        get() = getDataQuery()

    /**
     * The detail type chosen by the inherited screen passes through to the subclass unchanged.
     */
    override fun directions(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
        resourceDetailType: ResourceDetailType,
    ): NavDirections = toBrowseDirections(recordId, userId, resourceDetailType)
}
