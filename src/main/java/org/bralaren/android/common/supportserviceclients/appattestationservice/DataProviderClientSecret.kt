/*
 * Holds a provider identifier with its client ID and secret; the property names match the JSON
 * keys exactly as DataProviderClientSecretJsonAdapter reads them.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class DataProviderClientSecret(public val identifier: String,
                                           public val client_id: String,
                                           public val client_secret: String
)
