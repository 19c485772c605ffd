package org.bralaren.android.phr.ui.healthcard.scan

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nimbusds.jose.JWSObject
import java.util.Date
import kotlinx.coroutines.launch
import org.bralaren.android.phr.domain.healthcards.InsertVCsUseCase
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredentialException
import org.bralaren.commonhealth.commontrust.verifiablecredentials.verifier.VerifiableCredentialVerifier
import timber.log.Timber

/** Whether a scanned health card's signature checked out against its issuer's keys. */
sealed class ShcVerification {
    object Verified : ShcVerification()
    data class Failed(val cause: VerifiableCredentialException) : ShcVerification()
}

/** The card a confirm screen shows: a SMART Health Card with its verification, or a health link. */
data class CardModel(
    val shcCredential: SMARTHealthCardVerifiableCredential?,
    val shcVerification: ShcVerification?,
    val shlPayload: SHLCardSummary?,
)

/**
 * Verifies a scanned health card for the confirm screen and stores it for the current user when
 * accepted.
 */
class AddHealthCardViewModel(
    private val verifier: VerifiableCredentialVerifier,
    private val insertVCsUseCase: InsertVCsUseCase,
    private val getCurrentUserUseCase: GetCurrentUserUseCase,
) : ViewModel() {

    private val cardModel = MutableLiveData<CardModel>()
    val model: LiveData<CardModel> = cardModel

    fun prepare(context: Context, credential: SMARTHealthCardVerifiableCredential, source: String) {
        viewModelScope.launch {
            val verification = try {
                verifier.verify(credential)
                ShcVerification.Verified
            } catch (e: VerifiableCredentialException) {
                Timber.w(e, "Card from $source failed verification")
                ShcVerification.Failed(e)
            }
            cardModel.value = CardModel(credential, verification, null)
        }
    }

    /** Stores the card; throws when there is no current user or the card cannot be stored. */
    suspend fun saveCard(
        context: Context,
        credential: SMARTHealthCardVerifiableCredential,
        date: Date,
        source: String,
    ) {
        val user = getCurrentUserUseCase.getCurrentUser()
            ?: throw IllegalStateException("No current user to add the card from $source to")
        insertVCsUseCase.insertVCs(listOf(JWSObject.parse(credential.jwt)), null, user.identifier, date)
    }
}
