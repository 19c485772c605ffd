/*
 * A serializable whole-number measurement paired with its unit string.
 */
package org.bralaren.android.phr.data.mhealth.omh

import kotlinx.serialization.Serializable

@Serializable
data class OpenMHealthNumericAttribute(val value:Int, val unit:String)
