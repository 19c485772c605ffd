/*
 * Sealed, so a when over ResourceException can cover every case without an else branch.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

sealed class ResourceException(message: String?, cause: Throwable? = null) :
    Exception(message, cause) {

    /**
     * Carries no message, so its message is null.
     */
    class DateMissing : ResourceException(null, null)

    class UnsupportedResourceType(s: String) :
        ResourceException(s)

    class InvalidCategory(s: String) :
        ResourceException(s)

}
