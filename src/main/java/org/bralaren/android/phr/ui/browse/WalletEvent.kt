package org.bralaren.android.phr.ui.browse

import android.net.Uri

/** Requests for the wallet screen, kept by PhrViewModel until WalletFragment takes them. */
sealed class WalletEvent {
    /** Import the SMART Health Card file at this address. */
    class OpenFile(private val fileUri: Uri) : WalletEvent() {
        fun uri(): Uri = fileUri
    }

    /** Import SMART Health Cards given as text (a health card file's JSON or one compact JWS). */
    class OpenData(private val text: String) : WalletEvent() {
        fun data(): String = text
    }

    /** Show the expired cards. */
    object OpenExpired : WalletEvent()
}
