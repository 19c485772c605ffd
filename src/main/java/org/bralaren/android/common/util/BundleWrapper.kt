/*
 * Builds Android Bundles holding string values from key-value pairs; toBundle wraps one pair and
 * passes it through pairsToBundle.
 */
package org.bralaren.android.common.util

import android.os.Bundle

class BundleWrapper {
    fun toBundle(key: String, value: String): Bundle {
        return pairsToBundle(listOf(Pair(key, value)))
    }

    fun pairsToBundle(pairs: List<Pair<String, String>>): Bundle {
        val bundle = Bundle()
        for (pair in pairs) {
            // If a key repeats, the later pair's value replaces the earlier one.
            bundle.putString(pair.first, pair.second)
        }
        return bundle
    }
}
