/*
 * Turns OpenMHealth data points into the JSON text that is stored and shown for them. Each point
 * type is written with its own serializer, so the JSON holds the point's header and body.
 */
package org.bralaren.android.phr.data.mhealth.omh

import kotlinx.serialization.json.Json

class OpenMHealthUIResourceManager {

    fun toJson(dataPoint: OpenMHealthDataPoint, prettyPrintJson: Boolean): String {
        val json = if (prettyPrintJson) prettyJson else compactJson
        return when (dataPoint) {
            is OpenMHealthBloodGlucoseDataPoint ->
                json.encodeToString(OpenMHealthBloodGlucoseDataPoint.serializer(), dataPoint)
            is OpenMHealthBloodPressureDataPoint ->
                json.encodeToString(OpenMHealthBloodPressureDataPoint.serializer(), dataPoint)
            is OpenMHealthHeartRateDataPoint ->
                json.encodeToString(OpenMHealthHeartRateDataPoint.serializer(), dataPoint)
        }
    }

    private companion object {
        val compactJson = Json
        val prettyJson = Json { prettyPrint = true }
    }
}
