/*
 * Builds the navigation actions that lead from the claims browser to provider authorization, to
 * the provider authorization invitation, and to resource detail. Callers use only the companion
 * factory methods, which hide the private classes behind NavDirections. Each class pairs a fixed
 * action id from R.id with a Bundle of arguments that is rebuilt on every read of arguments.
 * Equality, hashing and toString are defined over the argument fields, so two directions with the
 * same arguments compare equal.
 */
package org.bralaren.android.phr.ui.claims

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import java.io.Serializable
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.resource.ResourceDetailType

class ClaimsBrowserDirections {
  /**
   * Carries only the onboarding flag, under the "isOnboarding" key, which the destination must
   * read with that exact name.
   */
  private class ProviderAuthDirections(
    private val isOnboarding: Boolean
  ) : NavDirections {
    override val actionId: Int get() = R.id.claims_browser_dest_to_provider_auth_dest

    /**
     * A new Bundle is created on each read, so a caller that changes the returned Bundle does not
     * affect later reads.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isOnboarding", this.isOnboarding)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // Compares exact runtime classes rather than using a type check, so only instances of this
      // very class can be equal.
      if (other?.javaClass != javaClass) return false

      other as ProviderAuthDirections

      if (isOnboarding != other.isOnboarding) return false

      return true
    }

    override fun hashCode(): Int {
      // Yields 1 for true and 0 for false, which stays consistent with equals on the single field.
      var result = if (isOnboarding) 1 else 0
      return result
    }

    override fun toString(): String = "ClaimsBrowserDestToProviderAuthDest(isOnboarding=$isOnboarding)"
  }

  /**
   * Same shape and argument key as ProviderAuthDirections; only the action id differs.
   */
  private class ProviderAuthInvitationDirections(
    private val isOnboarding: Boolean
  ) : NavDirections {
    override val actionId: Int get() = R.id.claims_browser_dest_to_provider_auth_invitation_dest

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putBoolean("isOnboarding", this.isOnboarding)
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other?.javaClass != javaClass) return false

      other as ProviderAuthInvitationDirections

      if (isOnboarding != other.isOnboarding) return false

      return true
    }

    override fun hashCode(): Int {
      var result = if (isOnboarding) 1 else 0
      return result
    }

    override fun toString(): String = "ClaimsBrowserDestToProviderAuthInvitationDest(isOnboarding=$isOnboarding)"
  }

  private class ResourceDetailDirections(
    private val recordId: String,
    private val userId: String,
    private val resourceDetailType: ResourceDetailType
  ) : NavDirections {
    override val actionId: Int get() = R.id.claims_browser_dest_to_resource_detail_dest

    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("recordId", this.recordId)
      result.putString("userId", this.userId)
      // The type check runs on every read of arguments. Parcelable takes priority over
      // Serializable. A type that is neither throws UnsupportedOperationException when the
      // arguments are read, not when the directions object is built.
      if (Parcelable::class.java.isAssignableFrom(ResourceDetailType::class.java)) {
        result.putParcelable("resourceDetailType", this.resourceDetailType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ResourceDetailType::class.java)) {
        result.putSerializable("resourceDetailType", this.resourceDetailType as Serializable)
      } else {
        throw UnsupportedOperationException(ResourceDetailType::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other?.javaClass != javaClass) return false

      other as ResourceDetailDirections

      if (recordId != other.recordId) return false
      if (userId != other.userId) return false
      if (resourceDetailType != other.resourceDetailType) return false

      return true
    }

    /**
     * Combines fields with the multiplier 31: for field hashes a, b and c the result is 31*(31*a +
     * b) + c, and Int overflow simply wraps.
     */
    override fun hashCode(): Int {
      var result = recordId.hashCode()
      result = 31 * result + userId.hashCode()
      result = 31 * result + resourceDetailType.hashCode()
      return result
    }

    override fun toString(): String =
        "ClaimsBrowserDestToResourceDetailDest(recordId=$recordId, userId=$userId, resourceDetailType=$resourceDetailType)"
  }

  companion object {
    /**
     * Since the classes are private, these factories are the only way to obtain instances from
     * outside, and they are typed only as NavDirections.
     */
    fun providerAuthDirections(isOnboarding: Boolean): NavDirections = ProviderAuthDirections(isOnboarding)

    fun providerAuthInvitationDirections(isOnboarding: Boolean): NavDirections =
        ProviderAuthInvitationDirections(isOnboarding)

    fun resourceDetailDirections(
      recordId: String,
      userId: String,
      resourceDetailType: ResourceDetailType
    ): NavDirections = ResourceDetailDirections(recordId, userId, resourceDetailType)
  }
}
