package org.bralaren.android.phr.accountsummary

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

/**
 * Requests the account summary screen sends to GetAccountSummaryInfoUseCase.
 */
sealed class RefetchProfileImageAction {
    data class RefetchProfileImage(val userId: Identifier<User>) : RefetchProfileImageAction()
}
