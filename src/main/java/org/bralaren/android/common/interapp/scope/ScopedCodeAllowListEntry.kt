/*
 * Lists the codes allowed from one coding system, with a generated Moshi adapter and Java
 * serialization.
 */
package org.bralaren.android.common.interapp.scope

import java.io.Serializable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScopedCodeAllowListEntry(val codingSystem: String, val codes: List<String>): Serializable
