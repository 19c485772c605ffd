/*
 * Provides two suspend lookups: one resolves a referrer link into ReferrerInfo, the other reads
 * install referrer details using an Android Context.
 */
package org.bralaren.android.phr.data.launchcontext

import android.content.Context
import org.bralaren.android.common.supportserviceclients.appattestationservice.ReferrerInfo

interface InstallReferrerDataSource {
    suspend fun getReferrerInfo(referrerLink: String): ReferrerInfo
    suspend fun getInstallReferrerDetails(context: Context): InstallReferrerDetails
}
