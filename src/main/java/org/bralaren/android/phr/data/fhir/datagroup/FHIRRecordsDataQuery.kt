/*
 * Serializable root for record queries; every variant carries its record types.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.common.interapp.FHIRRecordType

import java.io.Serializable

sealed class FHIRRecordsDataQuery(val recordsTypes: List<FHIRRecordType>): Serializable
