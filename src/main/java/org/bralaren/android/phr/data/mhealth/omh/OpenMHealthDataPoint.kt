/*
 * Gives every OpenMHealth data point a header and a data type, and turns any of them into JSON.
 */
package org.bralaren.android.phr.data.mhealth.omh

import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.mhealth.omh.schema.OpenMHealthHeaderSchema

sealed interface OpenMHealthDataPoint{
    val header : OpenMHealthHeaderSchema
    val dataType : MHealthDataType

}

/**
 * Delegates entirely to the manager's toJson, passing this point and the prettyPrintJson flag
 * through unchanged.
 */
internal fun OpenMHealthDataPoint.toJsonString(openMHealthUIResourceManager: OpenMHealthUIResourceManager,prettyPrintJson:Boolean):String{
    return openMHealthUIResourceManager.toJson(this,prettyPrintJson)
}
