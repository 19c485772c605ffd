/*
 * Runs DefaultReadDataGroupPermissionChecker.checkUnreadableRecord on groups built by group(). The
 * groups differ only in isRoot and hasAccessToUnreadableData, and all are owned by owner. The
 * delegate gives fixed answers. Each result carries isSuccess or a failureReason, and the cases
 * fix which reason each kind of mismatch produces, for user groups and for root groups.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import java.util.Date
import kotlinx.coroutines.runBlocking
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.Code
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DefaultReadDataGroupPermissionCheckerTest {

    private val owner = Identifier.createRandom<User>()

    /**
     * Fixed answers: no scopes at all, and a code is displayed as its own code value.
     */
    private val delegate = object : ReadDataGroupPermissionCheckerDelegate {
        override suspend fun resolveScopes(readDataGroup: ReadDataGroup): Set<Scope>? = null
        override suspend fun resolveCodeDisplay(code: Code): String = code.code
    }

    /**
     * Every group is active and owned by owner; the checks pass either owner or a random id as the
     * record's user.
     */
    private fun group(isRoot: Boolean, hasAccessToUnreadableData: Boolean) = ReadDataGroup(
        Identifier.createRandom(), isRoot, ByteArray(0), Date(), owner,
        null, null, null, null, null, null,
        ReadDataGroup.State.active, hasAccessToUnreadableData, null, Date(), null
    )

    /**
     * runBlocking is needed because checkUnreadableRecord suspends; the record is described only
     * by its user id and entered-in-error flag.
     */
    private fun check(group: ReadDataGroup, userId: Identifier<User>, enteredInError: Boolean) = runBlocking {
        DefaultReadDataGroupPermissionChecker(group, delegate).checkUnreadableRecord(
            ReadDataGroupPermissionChecker.UnreadableRecordProperties(userId, enteredInError)
        )
    }

    @Test
    fun userGroupRefusesEnteredInErrorAndOtherUsersRecords() {
        val userGroup = group(isRoot = false, hasAccessToUnreadableData = true)

        // Owner's own record marked entered in error fails with ENTERED_IN_ERROR_MISMATCH, even
        // though the user matches.
        assertEquals(
            ReadDataGroupPermissionChecker.CheckFailureReason.ENTERED_IN_ERROR_MISMATCH,
            check(userGroup, owner, enteredInError = true).failureReason
        )
        // Another user's record fails with USER_ID_MISMATCH; only owner's record not in error
        // succeeds.
        assertEquals(
            ReadDataGroupPermissionChecker.CheckFailureReason.USER_ID_MISMATCH,
            check(userGroup, Identifier.createRandom(), enteredInError = false).failureReason
        )
        assertTrue(check(userGroup, owner, enteredInError = false).isSuccess)
    }

    @Test
    fun rootGroupTakesEveryUnreadableRecordOnlyWhenAllowedUnreadableData() {
        // A root group with unreadable access accepts a random user's entered-in-error record, so
        // neither user nor flag is compared. Without that access, even owner's normal record
        // fails.
        assertTrue(check(group(isRoot = true, hasAccessToUnreadableData = true), Identifier.createRandom(), true).isSuccess)
        assertEquals(
            ReadDataGroupPermissionChecker.CheckFailureReason.ACCESS_TO_UNREADABLE_DATA_NOT_SUPPORTED,
            check(group(isRoot = true, hasAccessToUnreadableData = false), owner, false).failureReason
        )
    }
}
