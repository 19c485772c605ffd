/*
 * Imports the SMART Health Cards of a picked file: reads it, keeps the well-formed cards that the
 * user does not hold yet and hands them on for confirmation; a file with none gets an error dialog.
 */
package org.bralaren.android.phr.ui.addhealthdata

import android.content.Context
import androidx.appcompat.app.AlertDialog
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.healthcard.HealthCardViewModel
import org.bralaren.android.phr.widget.MessageDialog
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

object HealthCardImporter {

    /** A card of the file; recordId is its compact JWS, as the confirm screen takes it. */
    class ImportedHealthCard(val credential: SMARTHealthCardVerifiableCredential) {
        fun recordId(): String = credential.jwt
    }

    /** One card to confirm, with the file name shown as its source. */
    class ImportResult(private val card: ImportedHealthCard, private val name: String?) {
        fun healthCard(): ImportedHealthCard = card
        fun displayName(): String? = name
    }

    suspend fun importFromFile(
        context: Context,
        readFile: suspend () -> HealthCardViewModel.HealthCardFile,
        onImported: (List<ImportResult>) -> Unit,
        needsInsertion: suspend (SMARTHealthCardVerifiableCredential) -> Boolean,
        onError: (AlertDialog) -> Unit,
    ) {
        val file = try {
            readFile()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "Unable to read the health card file")
            onError(errorDialog(context, R.string.error_dialog_message_shc_qr_not_recognized))
            return
        }
        val cards = file.credentials
            .filter { SMARTHealthCardVerifiableCredential.isWellFormed(it) }
            .map { SMARTHealthCardVerifiableCredential(it) }
        if (cards.isEmpty()) {
            onError(errorDialog(context, R.string.error_dialog_message_shc_qr_not_recognized))
            return
        }
        val newCards = cards.filter { needsInsertion(it) }
        if (newCards.isEmpty()) {
            onError(errorDialog(context, R.string.health_card_already_added))
            return
        }
        onImported(newCards.map { ImportResult(ImportedHealthCard(it), file.displayName) })
    }

    private fun errorDialog(context: Context, messageResId: Int): AlertDialog =
        MessageDialog.MessageDialogBuilder(context)
            .setTitleResId(R.string.confirm_add_health_card_error_title)
            .setMessageResId(messageResId)
            .create()
}
