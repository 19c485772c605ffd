package org.bralaren.android.phr.browse

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.user.User

/**
 * Requests the verifiable-credential browsing screen sends to
 * GetVerifiableCredentialsForBrowsingUseCase.
 */
sealed class VerifiableCredentialDeletionState {
    /**
     * Asks for the summaries of the given credentials; onFailure is called with each id that
     * could not be loaded.
     */
    class DeleteVerifiableCredentials(
        val userId: Identifier<User>,
        val vcIds: Set<Identifier<EncryptedVerifiableCredential>>,
        val onFailure: (Identifier<EncryptedVerifiableCredential>) -> Unit
    ) : VerifiableCredentialDeletionState()

    object Idle : VerifiableCredentialDeletionState()
}
