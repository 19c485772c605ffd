package org.bralaren.android.common.interapp

/**
 * Result codes sent through a request's ResultReceiver. An error result carries
 * InterappException.toBundle as its data.
 */
enum class InterappResultCode(val resultCode: Int) {
    RESULT_CODE_OK(1),
    RESULT_CODE_ERROR(2)
}
