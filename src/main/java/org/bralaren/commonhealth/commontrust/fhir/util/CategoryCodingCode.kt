/*
 * Returns the code string of the assigned Coding; set coding before invoking.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import org.hl7.fhir.r4.model.Coding

internal class CategoryCodingCode: () -> String? {
    lateinit var coding: Coding
    override operator fun invoke(): String? {
        return coding.code
    }
}
