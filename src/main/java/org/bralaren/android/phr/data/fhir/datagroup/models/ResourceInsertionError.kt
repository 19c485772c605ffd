package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * Moshi maps these by constant name, so renaming one changes serialized values.
 */
@JsonClass(generateAdapter = false)
@Keep
/**
 * The error that was encountered when inserting a FHIR resource
 */
enum class ResourceInsertionError {
    UNKNOWN,
    PERMISSION_DENIED,
    NO_ROOT_READ_GROUP,
    RESOURCE_DATE_MISSING,
    RESOURCE_UNSUPPORTED_RESOURCE_TYPE
}
