/*
 * Reads the site-list filter name from a navigation bundle and throws IllegalArgumentException
 * when the key is absent or holds null.
 */
package org.bralaren.android.phr.ui.provider

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of SelectSiteListFragment: the name of the SiteListFilter the list shows.
 */
data class SiteListArgs(val siteListFilterName: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SiteListArgs {
            // The class loader is set before any value is read, so that parcelable values in the
            // bundle can be unparcelled.
            bundle.setClassLoader(SiteListArgs::class.java.classLoader)
            val name = bundle.getString("siteListFilterName")
                ?: throw IllegalArgumentException("Required argument \"siteListFilterName\" is missing")
            return SiteListArgs(name)
        }
    }
}
