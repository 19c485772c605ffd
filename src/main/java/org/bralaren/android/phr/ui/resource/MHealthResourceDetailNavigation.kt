/*
 * Arguments and onward route of the mHealth record detail destinations: "primary" is the record
 * id and "secondary" the user id (as the browse screens' to_mhealth_resource_detail_dest action
 * puts them); the onward action opens the Open mHealth JSON in the graph's json source screen.
 */
package org.bralaren.android.phr.ui.resource

import android.os.Bundle
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R

/**
 * Reads a required string argument and throws IllegalArgumentException if it is absent or null.
 * The containsKey check must come first, because getString also returns null for an absent key,
 * and only this check tells a missing argument from one passed as null.
 */
private fun Bundle.requireString(name: String): String {
    if (!containsKey(name)) {
        throw IllegalArgumentException("Required argument \"$name\" is missing and does not have an android:defaultValue")
    }
    return getString(name) ?: throw IllegalArgumentException("Argument \"$name\" is marked as non-null but was passed a null value.")
}

/**
 * fromBundle reads "primary" before "secondary", so a bundle missing both reports "primary". The
 * two argument classes below read the same keys in the same way.
 */
data class AccountDetailFragmentArgs(val primary: String, val secondary: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = AccountDetailFragmentArgs(bundle.requireString("primary"), bundle.requireString("secondary"))
    }
}

data class RecordsDetailFragmentArgs(val primary: String, val secondary: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = RecordsDetailFragmentArgs(bundle.requireString("primary"), bundle.requireString("secondary"))
    }
}

data class UpdatesDetailFragmentArgs(val primary: String, val secondary: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = UpdatesDetailFragmentArgs(bundle.requireString("primary"), bundle.requireString("secondary"))
    }
}

/**
 * All three Directions classes below return this, so each detail screen sends the same action id
 * with a single "sourceData" string.
 */
private data class JsonSourceAction(val sourceData: String) : NavDirections {
    override val actionId: Int
        get() = R.id.to_mhealth_json_source_dest

    /**
     * A new Bundle is built on every read, so a change to one returned bundle does not carry into
     * later navigations.
     */
    override val arguments: Bundle
        get() = Bundle().apply { putString("sourceData", sourceData) }
}

/**
 * The private constructor leaves only the companion's actionToDetail, which passes the JSON on
 * unchanged.
 */
class AccountDetailDirections private constructor() {
    companion object {
        fun actionToDetail(json: String): NavDirections = JsonSourceAction(json)
    }
}

class RecordsDetailDirections private constructor() {
    companion object {
        fun actionToDetail(json: String): NavDirections = JsonSourceAction(json)
    }
}

class UpdatesDetailDirections private constructor() {
    companion object {
        fun actionToDetail(json: String): NavDirections = JsonSourceAction(json)
    }
}
