/*
 * Rebuilds the consent screen's typed argument from its navigation bundle and throws
 * IllegalArgumentException when siteId cannot be read.
 */
package org.bralaren.android.phr.ui.authorization.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of CloudSharingConsentFragment: the site that asks for the user's consent.
 */
data class ConsentFragmentArgs(val siteId: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConsentFragmentArgs {
            bundle.setClassLoader(ConsentFragmentArgs::class.java.classLoader)
            // getString returns null both for an absent key and for a stored null, so both cases
            // throw here.
            val siteId = bundle.getString("siteId")
                ?: throw IllegalArgumentException("Required argument \"siteId\" is missing")
            return ConsentFragmentArgs(siteId)
        }
    }
}
