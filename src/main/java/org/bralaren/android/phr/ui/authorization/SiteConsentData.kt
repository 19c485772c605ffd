package org.bralaren.android.phr.ui.authorization

import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner

/**
 * What the cloud-sharing consent screen shows for a site: its name and logo, the partner's own
 * consent text (blank for the screen's generic sentence), the data it would receive, and the
 * partner that the answer is for.
 */
data class SiteConsentData(
    val appName: String,
    val iconUrl: String,
    val description: String,
    val scopes: List<Scope>,
    val partnerId: Identifier<CloudSharingPartner>,
)
