/*
 * Models the outcome of a conversion run as either Success, holding pairs of record identifiers
 * plus identifiers left unconverted, or Failure with a message.
 */
package org.bralaren.android.phr.data.log.convertunreadabledata

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

sealed class ConvertUnreadableDataLogStatus {
    /**
     * The when is exhaustive over the sealed subclasses, so adding a subclass requires a new
     * branch here.
     */
    val statusString: String
        get() =
            when (this) {
                is Success -> "success"
                is Failure -> "failure"
            }

    class UnkownStatusException(s: String) : Exception(s)

    class Success (val conversions: List<Pair<Identifier<EncryptedFHIRRRecord>,Identifier<EncryptedFHIRRRecord>>>, val unconvertedRecordIdentifiers: List<Identifier<EncryptedFHIRRRecord>>) : ConvertUnreadableDataLogStatus()
    class Failure (val message: String) : ConvertUnreadableDataLogStatus()

    companion object { }
}
