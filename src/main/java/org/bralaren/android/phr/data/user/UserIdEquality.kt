/*
 * Equality of two observed users by identity alone, for distinctUntilChanged over the current
 * user: a change of another field of the same user is not a change of user. Written from its
 * callers (browse/ActorChannelCoroutine, updates/SetupDailySummaryActor).
 */
package org.bralaren.android.phr.data.user

fun areUserIdsEqual(first: User?, second: User?): Boolean = first?.identifier == second?.identifier
