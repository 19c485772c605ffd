/*
 * Pairs a code with its code system and an optional description; system and code are required,
 * while description may be null.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class PermissionScopeAllowedCode(public val system: String, public val code: String,
                                             public val description: String?
)
