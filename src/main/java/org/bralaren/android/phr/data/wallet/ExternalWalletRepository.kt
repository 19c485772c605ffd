/*
 * Declares the operations for adding health cards to an external wallet and for querying whether a
 * wallet is ready. Every add operation, whether for an SHL viewer link, an SHL card, a vaccine
 * card or a bare verifiable credential, targets one WalletIdentifier and reports an
 * AddToWalletResult. All operations are suspend functions, so callers must invoke them from a
 * coroutine.
 */
package org.bralaren.android.phr.data.wallet

import android.app.Activity
import android.content.Context
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.vaccine.VaccineRepository
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential

interface ExternalWalletRepository {

    suspend fun addShlViewerLink(activity: Activity, walletIdentifier: WalletIdentifier, shl: SHLCardSummary, viewerLink: String): AddToWalletResult
    /**
     * Unlike getWalletStatus, this takes no Context or WalletIdentifier and returns a list of
     * statuses.
     */
    suspend fun getWalletStatuses()

    suspend fun addShlCard(
        context: Context,
        walletIdentifier: WalletIdentifier,
        shlType: SHLType
    ): WalletStatus

    suspend fun addVaccineCard(
        activity: Activity,
        walletIdentifier: WalletIdentifier,
        identifier: Identifier<EncryptedVerifiableCredential>,
        vc: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository
    ): AddToWalletResult

    suspend fun getWalletStatus(context: Context, walletIdentifier: WalletIdentifier): WalletStatus

    suspend fun addVerifiableCredential(
        walletIdentifier: WalletIdentifier,
        vc: SMARTHealthCardVerifiableCredential
    ): Boolean
}
