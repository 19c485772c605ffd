/*
 * Lists install referrer campaign kinds, each tied to a private string value.
 */
package org.bralaren.android.phr.data.launchcontext

enum class InstallReferrerCampaignType(private val value: String) {
    SEAMLESS_ONBOARDING("seamless_onboarding");

    companion object
}
