/*
 * Abstract base for sample data results, extended by FHIRSampleDataQueryResult.
 */
package org.bralaren.android.common.interapp.dataquery.response

abstract class SampleDataQueryResult: DataQueryResult
