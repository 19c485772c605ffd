/*
 * Converts a card summary's epoch-millisecond issue and expiry times into the wallet's
 * time-interval model. Each time is formatted as a UTC ISO-8601 instant, and an expiry of zero is
 * treated as no expiry.
 */
package org.bralaren.android.phr.data.wallet.google.dateutil

import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import java.time.Instant
import org.bralaren.android.phr.data.wallet.google.GoogleWalletDate
import org.bralaren.android.phr.data.wallet.google.GoogleWalletTimeInterval
import timber.log.Timber

/**
 * Utility class which maps dates from the calling app to Google Wallet
 */
object GoogleWalletDateUtil {


    /**
     * Given a timestamp in milliseconds, return it as an ISO-8601 (RFC 3339) UTC instant string
     */
    private fun formatEpochMillis(date: Long): String = Instant.ofEpochMilli(date).toString()

    /**
     * Create a GoogleWalletTimeInterval object from an SHLCardSummary.
     * If the object has no expiresDate, then expiresDate will be 'null'
     */
    fun createTimeInterval(shlCardSummary: SHLCardSummary): GoogleWalletTimeInterval {

        // The issue time is always converted, even when it is zero. Instant.toString drops the
        // fraction when the millisecond part is zero, so 1500 ms ends in ":01.500Z" while 1000 ms
        // ends in ":01Z".
        val issuedDate = GoogleWalletDate(formatEpochMillis(shlCardSummary.issuedDate))
        val expiresDate: GoogleWalletDate? = if (shlCardSummary.expiresDate == 0L) {
            // A zero value means there is no expiry date
            null
        } else {
            GoogleWalletDate(formatEpochMillis(shlCardSummary.expiresDate))
        }
        Timber.d("Time interval for card: issuedDate ${issuedDate.date} expiresDate ${expiresDate?.date}")

        return GoogleWalletTimeInterval(
            issuedDate,
            expiresDate
        )
    }
}
