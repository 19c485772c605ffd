/*
 * Errors from inflators, where ResourceNotSupported marks a resource type an inflator has no class
 * for.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator

sealed class HAPIFHIRResourceInflatorException(message: String): Exception(message) {
    class ResourceNotSupported(s: String): HAPIFHIRResourceInflatorException(s)
}
