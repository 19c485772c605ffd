/*
 * Names the two wallets that the repository calls can target.
 */
package org.bralaren.android.phr.data.wallet

enum class WalletIdentifier {
    SAMSUNG_PAY,
    GOOGLE_PAY
}
