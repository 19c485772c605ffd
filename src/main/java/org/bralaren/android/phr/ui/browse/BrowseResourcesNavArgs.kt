/*
 * Typed arguments of the records-query browse destinations (Account, Claims, Records, Updates):
 * each carries the serializable records query under its argument name.
 */
package org.bralaren.android.phr.ui.browse

import android.os.Bundle
import androidx.navigation.NavArgs
import org.bralaren.android.phr.data.fhir.datagroup.FHIRRecordsDataQuery

/**
 * Reads the required, non-null query stored under [name].
 */
internal fun Bundle.readRecordsQuery(name: String): FHIRRecordsDataQuery {
    // The class loader is set before reading so the serializable query's classes resolve when the
    // bundle is unparcelled.
    setClassLoader(FHIRRecordsDataQuery::class.java.classLoader)
    // An absent key and a present key holding null throw with different messages.
    if (!containsKey(name)) {
        throw IllegalArgumentException("Required argument \"$name\" is missing and does not have an android:defaultValue")
    }
    // The as? cast also turns a value of another type into the null-value error.
    return getSerializable(name) as? FHIRRecordsDataQuery
        ?: throw IllegalArgumentException("Argument \"$name\" is marked as non-null but was passed a null value.")
}

/**
 * This reads the key "query", as ClaimsArgs does, while RecordsBrowseArgs and UpdatesResourcesArgs
 * read "dataQuery". Each key has to match the name under which the destination's caller stored the
 * query.
 */
data class ResourcesArgs(val query: FHIRRecordsDataQuery) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ResourcesArgs = ResourcesArgs(bundle.readRecordsQuery("query"))
    }
}

data class ClaimsArgs(val query: FHIRRecordsDataQuery) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ClaimsArgs = ClaimsArgs(bundle.readRecordsQuery("query"))
    }
}

data class RecordsBrowseArgs(val dataQuery: FHIRRecordsDataQuery) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RecordsBrowseArgs = RecordsBrowseArgs(bundle.readRecordsQuery("dataQuery"))
    }
}

data class UpdatesResourcesArgs(val dataQuery: FHIRRecordsDataQuery) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UpdatesResourcesArgs = UpdatesResourcesArgs(bundle.readRecordsQuery("dataQuery"))
    }
}
