/*
 * Declares what each external wallet must provide: saving a vaccine credential or an SHL viewer
 * link from an Activity, reporting its status from a Context, and saying whether a credential can
 * be saved. DefaultWalletRepository holds one implementation per wallet and calls these by
 * WalletIdentifier.
 */
package org.bralaren.android.phr.data.wallet

import android.app.Activity
import android.content.Context

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.vaccine.VaccineRepository
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential

/**
 * Data source for an external wallet.
 */
interface ExternalWalletDataSource {
    /**
     * Save a vaccine to an external wallet.
     */
    suspend fun saveToWallet(
        activity: Activity,
        identifier: Identifier<EncryptedVerifiableCredential>,
        vc: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository
    ): AddToWalletResult

    /**
     * Saves an SHL card summary together with its viewer link. Like saveToWallet, it takes an
     * Activity.
     */
    suspend fun saveSHLToWallet(
        activity: Activity,
        shlCardSummary: SHLCardSummary,
        viewerLink: String,
    ): AddToWalletResult

    suspend fun getWalletStatus(context: Context) : WalletStatus

    /**
     * Return true if this wallet can save the passed in VC
     */
    suspend fun canSaveToWallet(vc: SMARTHealthCardVerifiableCredential): Boolean
}
