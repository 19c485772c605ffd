/*
 * The current user as the add-health-data screens see it: the user with its profile icon, the
 * number of profiles on the device, and the sharing operation in progress for the user, if any.
 */
package org.bralaren.android.phr.model

import org.bralaren.android.phr.data.user.UserWithIcon

data class UserState(
    val userWithIcon: UserWithIcon?,
    val userCount: Int,
    val sharingOperation: Int?,
)
