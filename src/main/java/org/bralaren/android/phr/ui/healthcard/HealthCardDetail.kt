package org.bralaren.android.phr.ui.healthcard

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardType

/** A stored health card as HealthCardComponent shows it. */
data class HealthCardDetail(
    val info: HealthCardDetailInfo,
    val issuerSummary: IssuerSummary,
    val qrCodes: HealthCardQrCodes?,
)

/** The QR codes of a card, one SVG document each, in the order they are scanned. */
data class HealthCardQrCodes(val qrCodeSVGs: List<String>)

data class HealthCardDetailInfo(
    val title: String,
    val lastUpdated: Date?,
    val issuedDate: String,
    val entries: List<HealthCardEntry>,
    val cardType: SMARTHealthCardType?,
)

/** One row of a card: a resource it holds, with whatever of its fields the card gives. */
data class HealthCardEntry(
    val label: String?,
    val title: String?,
    val subtitle: String?,
    val type: String?,
)

/** The line under a card's title: when the card was last updated. */
fun summaryText(info: HealthCardDetailInfo, context: Context): String =
    if (info.lastUpdated == null) context.getString(R.string.health_card_summary_updated_unknown)
    else context.getString(R.string.health_card_summary_updated, info.issuedDate)

/** The header background of a card; every card type shares one. */
@DrawableRes
fun cardBackgroundRes(cardType: SMARTHealthCardType?): Int = R.drawable.card_background

/** One page of the QR code pager. */
class QrCodeViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.qr_code_page, parent, false)) {
    val qrCodeImage: ImageView = itemView.findViewById(R.id.qr_code_image)
}
