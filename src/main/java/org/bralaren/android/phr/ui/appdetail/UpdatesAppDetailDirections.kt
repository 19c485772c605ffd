/*
 * Creates the two navigation actions out of the updates app detail screen through companion
 * factory functions. The private data class behind each one builds a new Bundle of its fields on
 * every read of arguments.
 */
package org.bralaren.android.phr.ui.appdetail

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/**
 * Navigation actions out of the updates tab's app detail screen.
 */
class UpdatesAppDetailDirections {
    /**
     * A data class, so actions with equal fields are equal. updateDateEpochDay is stored as a long
     * under its own key, next to the two strings.
     */
    private data class ActionUpdateAppDetail(
        val userId: String,
        val updateDateEpochDay: Long,
        val selectedApplicationId: String
    ) : NavDirections {
        override val actionId: Int get() = R.id.action_update_app_detail

        override val arguments: Bundle get() = Bundle().apply {
            putString("userId", userId)
            putLong("updateDateEpochDay", updateDateEpochDay)
            putString("selectedApplicationId", selectedApplicationId)
        }
    }

    /**
     * Passes the scope as a JSON string together with a title and the app identifier. All three go
     * into the Bundle under their property names.
     */
    private data class ActionUpdateAppDetailToScopeDetail(val scopeJson: String, val title: String, val appId: String) :
        NavDirections {
        override val actionId: Int get() = R.id.action_update_app_detail_to_scope_detail

        override val arguments: Bundle get() = Bundle().apply {
            putString("scopeJson", scopeJson)
            putString("title", title)
            putString("appId", appId)
        }
    }

    companion object {
        fun actionUpdateAppDetail(userId: String, updateDateEpochDay: Long, selectedApplicationId: String): NavDirections =
            ActionUpdateAppDetail(userId, updateDateEpochDay, selectedApplicationId)

        fun actionUpdateAppDetailToScopeDetail(scopeJson: String, title: String, appId: String): NavDirections =
            ActionUpdateAppDetailToScopeDetail(scopeJson, title, appId)
    }
}
