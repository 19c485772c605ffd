/*
 * Sealed exception family for user consistency failures. Each subclass only passes its message up,
 * so callers tell the cases apart by type.
 */
package org.bralaren.android.phr.data.user

sealed class UserConsistencyException(message: String): Exception(message) {

    class UnknownUserException(s: String): UserConsistencyException(s)
    class UserExistsException(s: String): UserConsistencyException(s)
    class PrimaryUserException(s: String): UserConsistencyException(s)
    class CurrentUserException(s: String): UserConsistencyException(s)
}
