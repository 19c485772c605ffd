/*
 * Moves a set of InterappNotificationType values through a Bundle as an int array of their codes.
 * toBundle writes the codes. fromBundle returns null when the array is absent and otherwise maps
 * the codes back to types.
 */
package org.bralaren.android.common.interapp.notification

import android.os.Bundle

class ChangeNotificationSubscriptionResponse(
    val subscribedTypes: Set<InterappNotificationType>
) {
    fun toBundle(): Bundle {
        val bundle = Bundle()

        val subscribedTypesArray = subscribedTypes.map { it.code }.toIntArray()
        bundle.putIntArray("NOTIFICATION_SUBSCRIPTION_TYPES", subscribedTypesArray)
        return bundle
    }

    companion object {
        fun fromBundle(bundle: Bundle): ChangeNotificationSubscriptionResponse? {
            val subscribedTypes = bundle.getIntArray("NOTIFICATION_SUBSCRIPTION_TYPES")

            // Unknown codes are dropped and duplicates merge. For example, [1, 7, 1] yields
            // {NEW_DATA_AVAILABLE}, since 7 has no type.
            return subscribedTypes?.let { array ->
                ChangeNotificationSubscriptionResponse(
                    subscribedTypes =
                        array
                            .map { InterappNotificationType.fromCode(it) }
                            .filterNotNull()
                            .toSet()
                )
            }
        }
    }
}
