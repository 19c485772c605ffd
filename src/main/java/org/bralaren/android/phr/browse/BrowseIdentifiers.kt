package org.bralaren.android.phr.browse

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

/**
 * Short names for the identifiers the browse summaries are keyed by.
 */
typealias EncryptedFHIRRRecordIdentifier = Identifier<EncryptedFHIRRRecord>

typealias DataProviderIdentifier = Identifier<DataProvider>
