package org.bralaren.android.phr.ui.shl

import org.bralaren.android.phr.ui.shl.model.SHLCardSummary

/**
 * What an SHL card screen shows: nothing yet, the loading overlay, the loaded card, the card with
 * its QR codes, or a failed load.
 */
sealed class SHLUiState {
    object Initial : SHLUiState()
    object Loading : SHLUiState()
    object Refreshing : SHLUiState()
    data class Loaded(val summary: SHLCardSummary) : SHLUiState()
    data class ShowQrCode(val summary: SHLCardSummary, val qrCodeSet: QrCodeSet?) : SHLUiState()
    data class Failed(val qrCodeSet: QrCodeSet?) : SHLUiState()
}
