/*
 * Concrete sample data result type with no fields of its own.
 */
package org.bralaren.android.common.interapp.dataquery.response

class FHIRSampleDataQueryResult: SampleDataQueryResult()
