/*
 * Models an Open mHealth time frame as either a single date-time string or a time interval, and
 * converts it to and from JSON. Encoding hands each subtype to its generated serializer and writes
 * the resulting object unchanged, so the JSON has no type discriminator: it is either
 * {"date_time": ...} or {"time_interval": {...}}. Decoding reads the whole object first and then
 * picks the subtype from its keys. That is why both directions need a JSON encoder or decoder.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject

@Serializable(with = OpenMHealthTimeframeSchema.Serializer::class)
sealed class OpenMHealthTimeframeSchema : OpenMHealthSchema{
    override val name = "time-frame"
    override val namespace = "omh"
    override val version = "1.0"

    @Serializable
    data class TimeInterval(@SerialName("time_interval") val timeInterval: OpenMHealthTimeIntervalSchema): OpenMHealthTimeframeSchema()
    @Serializable
    data class DateTime(@SerialName("date_time") val dateTime: String): OpenMHealthTimeframeSchema()

    // Picks the subtype by whether the JSON object carries a "date_time" key.
    object Serializer : KSerializer<OpenMHealthTimeframeSchema> {
        /**
         * The descriptor declares only the optional date_time element. Encoding and decoding go
         * through whole JSON elements and never walk this layout field by field.
         */
        override val descriptor = buildClassSerialDescriptor("OpenMHealthTimeframeSchema") {
            element<String?>("date_time", isOptional = true)
        }

        override fun serialize(encoder: Encoder, value: OpenMHealthTimeframeSchema) {
            val jsonEncoder =
                encoder as? JsonEncoder ?: throw SerializationException("This class can be encoded only by Json format")

            val jsonObject = when (value) {
                is OpenMHealthTimeframeSchema.DateTime -> jsonEncoder.json.encodeToJsonElement(DateTime.serializer(), value)
                is OpenMHealthTimeframeSchema.TimeInterval -> jsonEncoder.json.encodeToJsonElement(TimeInterval.serializer(), value)
            }
            // Writing the element directly keeps the subtype's own object shape, so DateTime(x)
            // comes out as {"date_time": x} with no wrapper or class key.
            jsonEncoder.encodeJsonElement(jsonObject)
        }


        override fun deserialize(decoder: Decoder): OpenMHealthTimeframeSchema {
            val jsonDecoder =
                decoder as? JsonDecoder ?: throw SerializationException("This class can be decoded only by Json format")

            val jsonObject = jsonDecoder.decodeJsonElement()
            require(jsonObject is JsonObject) { throw SerializationException("Expected JsonObject") }

            // Any object without date_time, even an empty one, falls to TimeInterval. That
            // serializer then throws if time_interval is missing.
            return if(jsonObject.containsKey("date_time")){
                jsonDecoder.json.decodeFromJsonElement(DateTime.serializer(), jsonObject)
            }else{
                jsonDecoder.json.decodeFromJsonElement(TimeInterval.serializer(), jsonObject)
            }
        }


    }
}
