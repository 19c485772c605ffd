package org.bralaren.android.phr.data.wallet.samsung

/**
 * Error raised when a Samsung Wallet API request fails.
 */
class SamsungAPIWrapperException(override val message: String, private val exception: Exception) :
    Exception(message)
