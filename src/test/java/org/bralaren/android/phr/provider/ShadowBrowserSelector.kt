package org.bralaren.android.phr.provider

import android.content.Context
import net.openid.appauth.browser.BrowserDescriptor
import net.openid.appauth.browser.BrowserMatcher
import net.openid.appauth.browser.BrowserSelector
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's browser: Robolectric has none that AppAuth's allow list knows by signature, so this
 * is the one AppAuth finds. The test then plays the user in it (ProviderStandIns.authorize).
 */
@Implements(BrowserSelector::class)
object ShadowBrowserSelector {
    @JvmStatic
    @Implementation
    fun select(context: Context, browserMatcher: BrowserMatcher): BrowserDescriptor =
        BrowserDescriptor("stand.in.browser", setOf("stand-in"), "1", false)
}
