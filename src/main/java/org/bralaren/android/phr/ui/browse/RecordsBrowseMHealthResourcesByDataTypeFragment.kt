/*
 * Configures the shared browse screen to list a single mHealth data type taken from the navigation
 * arguments, giving the base class both its query and the directions for opening a record's
 * resources.
 */
package org.bralaren.android.phr.ui.browse

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.mhealth.models.BrowseMHealthDataQuery
import org.bralaren.android.phr.data.user.User

class RecordsBrowseMHealthResourcesByDataTypeFragment : BaseBrowseFragment() {
    /**
     * Built lazily, so the arguments are read only on the first createQuery call, and a missing or
     * unrecognised data type throws MissingArgumentException at that point.
     */
    private val query by lazy {
        val args: BrowseArgs by navArgs()
        BrowseMHealthDataQuery.AllOfDataType(
            MHealthDataType.fromStableValue(args.dataType) ?: throw ArgumentErrors.MissingArgumentException("Must have MHealth data type"),
        )
    }
    override fun createQuery(): BrowseMHealthDataQuery {
        return query
    }

    override fun createDirections(
        recordId: Identifier<EncryptedFHIRRRecord>,
        userId: Identifier<User>,
    ): NavDirections {
        // Both identifiers are passed on as strings.
        return RecordsBrowseDirections.actionToResources(
            recordId = recordId.toString(),
            userId = userId.toString(),
        )
    }
}
