package org.bralaren.android.phr.data.fhir.datagroup.models

/**
 * Denotes the access level for a FHIR record type
 */
sealed class ReadDataGroupFHIRRecordTypeAccessLevel {
    /**
     * No filtering, access to everything
     */
    object All: ReadDataGroupFHIRRecordTypeAccessLevel()

    /**
     * Access limited to a white list of codes, with a hash for each code
     */
    data class CodeWhiteList(
        val codeHashes: Map<Code, String>
    ): ReadDataGroupFHIRRecordTypeAccessLevel()
}
