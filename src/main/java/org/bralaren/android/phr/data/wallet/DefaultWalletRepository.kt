/*
 * Routes each wallet operation to one of two ExternalWalletDataSource instances, chosen by a
 * WalletIdentifier in an exhaustive when. SAMSUNG_PAY status is cached in memory and guarded by a
 * Mutex. GOOGLE_PAY status is fetched from its data source on every call. getWalletStatuses only
 * empties that cache, so the next SAMSUNG_PAY status request goes back to the data source. SHL
 * status and saving for SAMSUNG_PAY go through a new SamsungAPIWrapper built from the remote
 * config repository, not through the injected data source.
 */
package org.bralaren.android.phr.data.wallet

import android.app.Activity
import android.content.Context

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.remoteconfig.RemoteConfigRepository
import org.bralaren.android.phr.data.vaccine.VaccineRepository
import org.bralaren.android.phr.data.wallet.samsung.SamsungAPIWrapper
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential

import timber.log.Timber

class DefaultWalletRepository(
    private val samsungPayWalletDataSource: ExternalWalletDataSource,
    private val googlePayWalletDataSource: ExternalWalletDataSource,
    private val remoteConfigRepository: RemoteConfigRepository,
) : ExternalWalletRepository {
    /**
     * Null means no status is held. It is set only inside getSamsungPayStatus and reset only by
     * clearCachedSamsungPayStatus, both under mutex.
     */
    private var cachedSamsungPayStatus: WalletStatus? = null
    /**
     * Serialises the check-then-fetch in getSamsungPayStatus, so concurrent callers cause at most
     * one data source query until the cache is cleared.
     */
    private val mutex = Mutex()

    /** Clears the cached Samsung Pay status. */
    override suspend fun getWalletStatuses() {
        Timber.i("Flushing external wallet status cache")
        clearCachedSamsungPayStatus()
    }

    private suspend fun clearCachedSamsungPayStatus() {
        mutex.withLock {
            cachedSamsungPayStatus = null
        }
    }

    private suspend fun getSamsungPayStatus(context: Context): WalletStatus {
        // The lock is held across the suspending data source call, so a second caller waits here
        // and then finds the value cached.
        mutex.withLock {
            // Copied into a local so the null check can smart-cast a val rather than the mutable
            // field.
            val cachedStatus = cachedSamsungPayStatus
            if (cachedStatus != null) {
                Timber.i("Samsung Pay status is cached. Status = $cachedStatus")
                return cachedStatus
            } else {
                Timber.i("Getting Samsung Pay status")
                val status = samsungPayWalletDataSource.getWalletStatus(context = context)
                Timber.i("Samsung Pay status is NOT cached. Status = $status")
                // Any returned status is cached, whatever its value, until getWalletStatuses is
                // called.
                cachedSamsungPayStatus = status
                return status
            }
        }
    }

    override suspend fun getWalletStatus(
        context: Context,
        walletIdentifier: WalletIdentifier
    ): WalletStatus =
        when (walletIdentifier) {
            WalletIdentifier.SAMSUNG_PAY -> getSamsungPayStatus(context = context)
            // Not cached, so each call reaches the GOOGLE_PAY data source.
            WalletIdentifier.GOOGLE_PAY -> googlePayWalletDataSource.getWalletStatus(context = context)
        }

    /**
     * Only reports a status and saves nothing. For SAMSUNG_PAY the answer depends on shlType. For
     * GOOGLE_PAY it is the same general status that getWalletStatus returns.
     */
    override suspend fun addShlCard(
        context: Context,
        walletIdentifier: WalletIdentifier,
        shlType: SHLType
    ): WalletStatus =
        when (walletIdentifier) {
            WalletIdentifier.SAMSUNG_PAY ->
                SamsungAPIWrapper(remoteConfigRepository).getSHLWalletStatus(shlType)
            WalletIdentifier.GOOGLE_PAY -> googlePayWalletDataSource.getWalletStatus(context = context)
        }

    override suspend fun addShlViewerLink(
        activity: Activity,
        walletIdentifier: WalletIdentifier,
        shlCardSummary: SHLCardSummary,
        viewerLink: String
    ): AddToWalletResult {
        return when (walletIdentifier) {
            // A new wrapper instance is built for each call instead of going through
            // samsungPayWalletDataSource.
            WalletIdentifier.SAMSUNG_PAY ->
                SamsungAPIWrapper(remoteConfigRepository).saveSHLToWallet(
                    activity = activity,
                    shlCardSummary = shlCardSummary,
                    viewerLink = viewerLink,
                )
            WalletIdentifier.GOOGLE_PAY -> googlePayWalletDataSource.saveSHLToWallet(
                activity = activity,
                shlCardSummary = shlCardSummary,
                viewerLink = viewerLink,
            )
        }
    }

    /**
     * Forwards to the chosen data source's saveToWallet. Nothing is caught here, so any failure
     * from that call reaches the caller unchanged.
     */
    override suspend fun addVaccineCard(
        activity: Activity,
        walletIdentifier: WalletIdentifier,
        identifier: Identifier<EncryptedVerifiableCredential>,
        vc: SMARTHealthCardVerifiableCredential,
        issuerSummary: IssuerSummary,
        vaccineRepository: VaccineRepository
    ): AddToWalletResult {
        return when (walletIdentifier) {
            WalletIdentifier.SAMSUNG_PAY -> samsungPayWalletDataSource.saveToWallet(
                activity = activity,
                identifier = identifier,
                vc = vc,
                issuerSummary = issuerSummary,
                vaccineRepository = vaccineRepository,
            )
            WalletIdentifier.GOOGLE_PAY -> googlePayWalletDataSource.saveToWallet(
                activity = activity,
                identifier = identifier,
                vc = vc,
                issuerSummary = issuerSummary,
                vaccineRepository = vaccineRepository,
            )
        }
    }

    /**
     * Only asks the chosen data source whether it can save vc. Nothing is written to either
     * wallet.
     */
    override suspend fun addVerifiableCredential(
        walletIdentifier: WalletIdentifier,
        vc: SMARTHealthCardVerifiableCredential
    ): Boolean =
        when (walletIdentifier) {
            WalletIdentifier.SAMSUNG_PAY -> samsungPayWalletDataSource.canSaveToWallet(vc)
            WalletIdentifier.GOOGLE_PAY -> googlePayWalletDataSource.canSaveToWallet(vc)
        }
}
