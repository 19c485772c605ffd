package org.bralaren.android.common.interapp

sealed class FHIRRecordTypeException(message: String?) : Exception(message) {
    /**
     * A record type that has no resource class or query for the FHIR version in use.
     */
    class ResourceClassException(message: String? = null) : FHIRRecordTypeException(message)
}
