/*
 * Reads the viewer's url from a navigation bundle and throws IllegalArgumentException if the key
 * is absent or holds null.
 */
package org.bralaren.android.phr.ui.shl

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of IPSViewerFragment: the url string argument it is opened with.
 */
data class IpsViewerArgs(val url: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): IpsViewerArgs {
            // The class loader is set before any read, so parcelled values in the bundle can be
            // unparcelled with this app's classes.
            bundle.setClassLoader(IpsViewerArgs::class.java.classLoader)
            if (!bundle.containsKey("url")) {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            val url = bundle.getString("url")
                ?: throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
            return IpsViewerArgs(url)
        }
    }
}
