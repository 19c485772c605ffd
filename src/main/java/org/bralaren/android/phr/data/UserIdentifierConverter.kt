/*
 * Room type converter, registered on PHRRoomDatabase, applying IdentifierConverter to User.
 */
package org.bralaren.android.phr.data

import org.bralaren.android.phr.data.user.User

class UserIdentifierConverter : IdentifierConverter<User>()
