package org.bralaren.android.phr.ui.healthcard.scan

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Typed arguments of ConfirmAddHealthCardFragment: the raw cards found, the index of the one to
 * show, and the label of where they came from (empty when not given).
 */
class ConfirmAddHealthCardFragmentArgs(
    val index: Int,
    val cards: Array<String>,
    val source: String,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConfirmAddHealthCardFragmentArgs {
            bundle.setClassLoader(ConfirmAddHealthCardFragmentArgs::class.java.classLoader)
            val cards = bundle.getStringArray("cards")
                ?: throw IllegalArgumentException("Required argument \"cards\" is missing and does not have an android:defaultValue")
            return ConfirmAddHealthCardFragmentArgs(bundle.getInt("index", 0), cards, bundle.getString("source") ?: "")
        }
    }
}
