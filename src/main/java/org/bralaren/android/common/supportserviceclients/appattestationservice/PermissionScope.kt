/*
 * Describes one permission scope with its namespace, name and access level, plus an optional list
 * of allowed codes and an optional display name; only the last two are nullable.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonClass
import org.bralaren.android.common.interapp.scope.Scope

@JsonClass(generateAdapter = true)
public data class PermissionScope(public val namespace: String,
                                  public val name: String,
                                  public val access: Scope.Access,
                                  public val allowed_fhir_codes: List<PermissionScopeAllowedCode>?,
                                  public val display_name: String?
)
