/*
 * Reads the app and user ids for the shared app-detail screen from this fragment's navigation
 * arguments, and builds its two outgoing navigation directions. Each direction turns the parsed
 * user id back into a string.
 */
package org.bralaren.android.phr.ui.appdetail

import androidx.navigation.fragment.navArgs
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

class AccountAppDetailFragment: AppDetailFragment() {
    override fun getAppId(): String =
        navArgs<AccountAppDetailFragmentArgs>().value.appId
    override fun getUserId(): Identifier<User> =
        Identifier.parse(navArgs<AccountAppDetailFragmentArgs>().value.userId)

    override fun getSeeAllDirections(
        userId: Identifier<User>,
        appId: String
    ) = AppDetailFragmentDirections
        .toDataQueryAllActivity(
            userId.toString(),
            appId
        )

    /**
     * Arguments go in the order user id, batch summary id, app id, which differs from the see-all
     * direction.
     */
    override fun getAccessDetailDirections(
        userId: Identifier<User>,
        appId: String,
        batchSummaryId: Long
    ) = AppDetailFragmentDirections
        .dataQueryBatchSummary(
            userId.toString(),
            batchSummaryId,
            appId
        )

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
