/*
 * Supplies the Updates navigation flow's values to the shared app-detail screen. The user and app
 * ids come from this destination's Safe Args arguments. Both direction builders return actions
 * from this destination's generated directions, so the base fragment's navigation stays inside
 * this graph.
 */
package org.bralaren.android.phr.ui.appdetail

import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs

import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

class UpdatesAppDetailFragment: AppDetailFragment() {

    override fun getUserId(): Identifier<User> {
        val args: UpdatesAppDetailArgs by navArgs()
        return Identifier.parse(args.userId)
    }

    override fun getAppId(): String {
        val args: UpdatesAppDetailArgs by navArgs()
        return args.selectedApplicationId
    }

    override fun getSeeAllDirections(userId: Identifier<User>, appId: String): NavDirections =
        AppDetailFragmentDirections.toDataQueryAllActivity(userId.toString(), appId)

    override fun getAccessDetailDirections(
        userId: Identifier<User>,
        appId: String,
        epochDay: Long
    ): NavDirections {
        return UpdatesAppDetailDirections.actionUpdateAppDetail(
            userId = userId.toString(),
            updateDateEpochDay = epochDay,
            selectedApplicationId = appId
        )
    }

    /**
     * The scope travels in its JSON form, along with the title and app id.
     */
    fun buildScopeDirections(scope: Scope, title: String, appId: String): NavDirections =
        UpdatesAppDetailDirections.actionUpdateAppDetailToScopeDetail(scope.toJson(), title, appId)

}
