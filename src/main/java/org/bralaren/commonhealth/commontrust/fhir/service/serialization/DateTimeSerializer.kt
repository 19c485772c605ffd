/*
 * Decodes FHIR dateTime strings into Date by trying patterns from full timestamp down to year
 * only, all read in UTC.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(ExperimentalSerializationApi::class)
object DateTimeSerializer : KSerializer<DateTime> {
    private val formatters by lazy {
        listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd",
            "yyyy-MM",
            "yyyy"
        ).map { pattern ->
            SimpleDateFormat(pattern, Locale.US).apply {
                // Fields missing from the string resolve in UTC rather than the device zone, so
                // "2021" becomes 2021-01-01 00:00 UTC.
                calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            }
        }
    }

    /**
     * The value is carried as a plain JSON string.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("DateTime", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): DateTime {
        val dateTimeString = decoder.decodeString()
        return DateTime(parseDateTime(dateTimeString))
    }

    fun parseDateTime(dateTimeString: String): Date {
        // Every pattern is tried, and the first success in list order wins, so fuller patterns
        // must stay ahead. For example, "2021-03" fails the first three and yields 2021-03-01
        // 00:00 UTC. A string that no pattern accepts throws.
        return formatters.mapNotNull { format ->
            runCatching { synchronized(format) { format.parse(dateTimeString) } }.getOrNull()
        }.firstOrNull() ?: throw IllegalArgumentException("Cannot parse dateTime $dateTimeString")
    }

    override fun serialize(encoder: Encoder, value: DateTime) {
        throw NotImplementedError("Serialization of DateTime is not supported")
    }
}
