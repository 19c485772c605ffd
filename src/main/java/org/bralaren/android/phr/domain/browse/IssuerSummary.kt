package org.bralaren.android.phr.domain.browse

import org.bralaren.android.phr.data.dataprovider.Issuer

/** The issuer of a health card: one the app knows, or only the name the card gives. */
sealed class IssuerSummary {
    data class Known(val issuer: Issuer) : IssuerSummary()
    data class Unknown(val name: String) : IssuerSummary()
}
