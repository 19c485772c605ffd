/*
 * Holds one verifiable-record sample returned by a data query, with value equality over all seven
 * private fields, including the nested Subject.
 */
package org.bralaren.android.common.interapp.dataquery.response

import java.util.Date
import org.bralaren.android.common.interapp.scope.DataType

class VerifiableRecordSampleDataQueryResult protected constructor():SampleDataQueryResult() {
    private lateinit var resourceType: DataType
    private lateinit var json: String
    private lateinit var issuerIdentifier: String
    private lateinit var issuedDate: Date
    /**
     * Equality of these collections depends on the elements' own equals, and because one is a Set
     * and the other a List, element order matters only for displayTexts.
     */
    private lateinit var recordTypes: Set<*>
    private lateinit var displayTexts: List<*>
    private lateinit var subject: Subject

    /**
     * The field order here matches hashCode, and every lateinit field must be assigned first or
     * reading it throws.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VerifiableRecordSampleDataQueryResult) return false
        if (resourceType != other.resourceType) return false
        if (json != other.json) return false
        if (issuerIdentifier != other.issuerIdentifier) return false
        if (issuedDate != other.issuedDate) return false
        if (recordTypes != other.recordTypes) return false
        if (displayTexts != other.displayTexts) return false
        if (subject != other.subject) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same 31-fold over seven terms in equals order, and Date hashes from its
        // millisecond value, so two dates at the same instant hash alike.
        return (((((resourceType.hashCode() * 31 + json.hashCode()) * 31 + issuerIdentifier.hashCode()) * 31 +
            issuedDate.hashCode()) * 31 + recordTypes.hashCode()) * 31 + displayTexts.hashCode()) * 31 +
            subject.hashCode()
    }

    override fun toString(): String {
        return "VerifiableRecordSampleDataQueryResult(resourceType=$resourceType, json=$json, " +
            "issuerIdentifier=$issuerIdentifier, issuedDate=$issuedDate, recordTypes=$recordTypes, " +
            "displayTexts=$displayTexts, subject=$subject)"
    }

    /**
     * As a data class, its generated equals and hashCode compare fullName and dateOfBirth even
     * though both are private, so two Subjects with both fields null are equal.
     */
    data class Subject(
        private var fullName: String? = null,
        private var dateOfBirth: Date? = null
    )
}
