/*
 * Serializable record of a data provider's connection settings; logoUri and
 * supportsSmartHealthCard may be omitted and default to null and false.
 */
package org.bralaren.android.phr.data.dataprovider

import kotlinx.serialization.Serializable

@Serializable
data class DataProviderLocalImportEntry(val baseUrl: String, val clientId: String, val name: String, val scope: String, val fhirVersion: String,
                                        val logoUri: String? = null, val supportsSmartHealthCard: Boolean = false)
