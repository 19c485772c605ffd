/*
 * Models an Open mHealth time interval as one of three shapes (start plus duration, start plus
 * end, or end plus duration) and maps it to and from JSON with a hand-written serializer. Encoding
 * hands the value to its variant's generated serializer, so the output is a plain object with no
 * type tag. Decoding must therefore work out the variant from the keys present before handing off
 * the same way. Both directions work only under the Json format.
 */
package org.bralaren.android.phr.data.mhealth.omh.schema

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * This custom serializer stands in for the sealed-class polymorphic one, so no discriminator field
 * is ever read or written.
 */
@Serializable(with = OpenMHealthTimeIntervalSchema.Serializer::class)
sealed class OpenMHealthTimeIntervalSchema: OpenMHealthSchema {
    /**
     * These values are the same for every variant and are not constructor parameters.
     */
    override val namespace: String = "omh"
    override val name: String = "time-interval"
    override val version: String = "1.0"

    @Serializable
    data class StartDateWithInterval(
        @SerialName("start_date_time")
        val startDateTime: String,
        val duration: OpenMHealthDurationUnitValueSchema
    ): OpenMHealthTimeIntervalSchema()

    @Serializable
    data class StartDateWithEndDate(
        @SerialName("start_date_time")
        val startDateTime: String,
        @SerialName("end_date_time")
        val endDateTime: String
    ): OpenMHealthTimeIntervalSchema()

    @Serializable
    data class EndDateWithInterval(
        @SerialName("end_date_time")
        val endDateTime: String,
        val duration: OpenMHealthDurationUnitValueSchema
    ): OpenMHealthTimeIntervalSchema()

    object Serializer : KSerializer<OpenMHealthTimeIntervalSchema> {
        /**
         * Declares just the two date keys, each optional, because either one may be absent
         * depending on the variant.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("OpenMHealthTimeIntervalSchema") {
                element<String?>("start_date_time", isOptional = true)
                element<String?>("end_date_time", isOptional = true)
            }

        /**
         * Reads the whole value as a JsonElement first, so its keys can be checked before a
         * variant serializer is chosen.
         */
        override fun deserialize(decoder: Decoder): OpenMHealthTimeIntervalSchema {
            val jsonDecoder = decoder as? JsonDecoder
                ?: throw SerializationException("This class can be decoded only by Json format")
            val jsonObject = jsonDecoder.decodeJsonElement() as? JsonObject
                ?: throw SerializationException("Expected JsonObject")
            // The variant is chosen by which date keys are present in the object
            return when {
                "start_date_time" in jsonObject && "end_date_time" in jsonObject -> {
                    jsonDecoder.json.decodeFromJsonElement(
                        StartDateWithEndDate.serializer(),
                        jsonObject
                    )
                }
                "start_date_time" in jsonObject -> {
                    // An object with both keys is caught by the earlier branch, so this branch
                    // only sees a start without an end.
                    jsonDecoder.json.decodeFromJsonElement(
                        StartDateWithInterval.serializer(),
                        jsonObject
                    )
                }
                else -> {
                    // Reached whenever start_date_time is absent. For example, an object holding
                    // only duration lands here, and the generated serializer then throws because
                    // end_date_time is missing.
                    jsonDecoder.json.decodeFromJsonElement(
                        EndDateWithInterval.serializer(),
                        jsonObject
                    )
                }
            }
        }

        override fun serialize(encoder: Encoder, value: OpenMHealthTimeIntervalSchema) {
            val jsonEncoder = encoder as? JsonEncoder
                ?: throw SerializationException("This class can be encoded only by Json format")

            // The when covers every sealed subclass, so a new variant will not compile until it
            // has a branch here.
            val jsonElement: JsonElement = when (value) {
                is StartDateWithInterval -> jsonEncoder.json.encodeToJsonElement(
                    StartDateWithInterval.serializer(),
                    value
                )
                is EndDateWithInterval -> jsonEncoder.json.encodeToJsonElement(
                    EndDateWithInterval.serializer(),
                    value
                )
                is StartDateWithEndDate -> jsonEncoder.json.encodeToJsonElement(
                    StartDateWithEndDate.serializer(),
                    value
                )
            }

            // Writes the element unchanged, with the keys exactly as the variant serializer
            // produced them.
            jsonEncoder.encodeJsonElement(jsonElement)
        }
    }

}
