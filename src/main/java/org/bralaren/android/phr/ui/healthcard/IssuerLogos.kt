package org.bralaren.android.phr.ui.healthcard

import org.bralaren.android.phr.domain.browse.IssuerSummary

/** The logo a known issuer publishes, its full-size one before its thumbnail. */
fun issuerLogoUrl(issuerSummary: IssuerSummary.Known): String? =
    issuerSummary.issuer.logoUri ?: issuerSummary.issuer.thumbnailLogoUri
