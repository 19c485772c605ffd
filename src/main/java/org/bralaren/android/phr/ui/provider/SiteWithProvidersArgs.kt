package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of the site-with-providers screens: the site, the provider chosen there (when one
 * is), and whether the site was picked for health cards.
 */
class SiteWithProvidersArgs(private val siteId: String, private val providerId: String?, private val isFlagged: Boolean) : NavArgs {
    fun siteId() = siteId

    fun providerId() = providerId ?: throw IllegalArgumentException("No provider chosen")

    fun isFlagged() = isFlagged

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SiteWithProvidersArgs {
            bundle.setClassLoader(SiteWithProvidersArgs::class.java.classLoader)
            val siteId = bundle.getString("siteId")
                ?: throw IllegalArgumentException("Required argument \"siteId\" is missing")
            return SiteWithProvidersArgs(siteId, bundle.getString("providerId"), bundle.getBoolean("isFlagged"))
        }
    }
}
