/*
 * Builds the navigation requests that leave the account summary screen, with one factory method
 * per destination in the companion object. Each request that carries arguments is a private data
 * class. It pairs a generated action id with a Bundle that is created afresh every time arguments
 * is read. The Bundle is filled under keys that must match the argument names the destination
 * reads. Actions without arguments use ActionOnlyNavDirections, whose bundle is empty. Callers see
 * only the NavDirections interface, so the concrete classes stay hidden from them.
 */
package org.bralaren.android.phr.ui.accountsummary

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import java.io.Serializable
import org.bralaren.android.phr.R
import org.bralaren.android.phr.onboarding.profile.EditAccountProfileMode

/**
 * The private constructor leaves the companion factories as the only entry point, and no instance
 * of the outer class is ever made.
 */
class AccountSummaryDirections private constructor() {
  /**
   * Because this is a data class, two requests built with the same flag are equal and have the
   * same hash code.
   */
  private data class ActionAccountSummaryDestToAccountProviderAuthDest(
    val isOnboarding: Boolean
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_account_summary_dest_to_account_provider_auth_dest

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isOnboarding", this.isOnboarding)
      return result
    }
  }

  private data class ActionAccountSummaryDestToAccountProviderDetailDest(
    val providerId: String,
    val isInReauthFlow: Boolean
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_account_summary_dest_to_account_provider_detail_dest

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("providerId", this.providerId)
      result.putBoolean("isInReauthFlow", this.isInReauthFlow)
      return result
    }
  }

  private data class ActionAccountSummaryDestToAppDetailDest(
    val userId: String,
    val appId: String
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_account_summary_dest_to_app_detail_dest

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("userId", this.userId)
      result.putString("appId", this.appId)
      return result
    }
  }

  private data class ActionAccountSummaryDestToEditProfileDest(
    val mode: EditAccountProfileMode
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_account_summary_dest_to_edit_profile_dest

    override val arguments: Bundle get() {
      val result = Bundle()
      // The check looks at the declared class, not the value, and Parcelable is tried first when a
      // type implements both. A Kotlin enum is Serializable through java.lang.Enum, so an enum
      // type takes the second branch.
      if (Parcelable::class.java.isAssignableFrom(EditAccountProfileMode::class.java)) {
        result.putParcelable("mode", this.mode as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(EditAccountProfileMode::class.java)) {
        result.putSerializable("mode", this.mode as Serializable)
      } else {
        // This is thrown from the arguments getter when navigation reads it, not when
        // toEditProfile builds the request.
        throw UnsupportedOperationException(EditAccountProfileMode::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionAccountSummaryDestToProviderAuthInvitationDest(
    val isOnboarding: Boolean
  ) : NavDirections {
    override val actionId: Int get() = R.id.action_account_summary_dest_to_provider_auth_invitation_dest

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isOnboarding", this.isOnboarding)
      return result
    }
  }

  companion object {
    fun toAccountProviderAuth(isOnboarding: Boolean): NavDirections =
        ActionAccountSummaryDestToAccountProviderAuthDest(isOnboarding)

    fun toAccountProviderDetail(providerId: String, isInReauthFlow: Boolean): NavDirections =
        ActionAccountSummaryDestToAccountProviderDetailDest(providerId, isInReauthFlow)

    fun toAppDetail(userId: String, appId: String): NavDirections = ActionAccountSummaryDestToAppDetailDest(userId,
        appId)

    /**
     * Only the action id is carried, so the destination receives an empty argument bundle.
     */
    fun toConfirmScreenLock(): NavDirections =
        ActionOnlyNavDirections(R.id.action_account_summary_dest_to_confirm_screen_lock_dest)

    fun toEditProfile(mode: EditAccountProfileMode): NavDirections = ActionAccountSummaryDestToEditProfileDest(mode)

    fun toProviderAuthInvitation(isOnboarding: Boolean): NavDirections =
        ActionAccountSummaryDestToProviderAuthInvitationDest(isOnboarding)

    fun toUpdatePasscode(): NavDirections =
        ActionOnlyNavDirections(R.id.action_account_summary_dest_to_update_passcode_dest)
  }
}
