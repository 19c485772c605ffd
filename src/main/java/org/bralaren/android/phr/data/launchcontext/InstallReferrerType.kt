/*
 * Classifies an install referrer as an SDK install with an app id and campaign type, a preferred
 * data provider identifier, or the singleton Unknown.
 */
package org.bralaren.android.phr.data.launchcontext

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider

sealed class InstallReferrerType {
    class SDKInstall(val appId: String, val campaignType: InstallReferrerCampaignType) :
        InstallReferrerType()

    class PreferredProvider(val providerId: Identifier<DataProvider>) :
        InstallReferrerType()

    object Unknown: InstallReferrerType()
}
