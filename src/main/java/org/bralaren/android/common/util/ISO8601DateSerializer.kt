/*
 * Serializes a Date as an ISO-8601 string. Encoding always writes Instant's UTC text. Decoding
 * passes the string to parse, which tries each formatter in list order. The first result that
 * succeeds is returned, and if none succeeds parse throws ParseException. Callers can also use
 * parse directly on their own strings.
 */
package org.bralaren.android.common.util

import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ISO8601DateSerializer : KSerializer<Date> {
    /**
     * Thrown by parse when no formatter accepts the text, and the message includes the input.
     */
    class ParseException(m: String) : Exception(m)

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)

    private interface Formatter {
        fun parse(dateTimeString: String): java.util.Date
    }

    private object InstantFormatter : Formatter {
        override fun parse(dateTimeString: String): java.util.Date =
            java.util.Date(Instant.parse(dateTimeString).toEpochMilli())
    }

    /**
     * A fallback for text that Instant.parse rejects; ZonedDateTime.parse also accepts an offset
     * and a bracketed zone id, and the result is converted to the same absolute instant.
     */
    private object ZonedDateTimeFormatter : Formatter {
        override fun parse(dateTimeString: String): java.util.Date =
            java.util.Date(ZonedDateTime.parse(dateTimeString).toInstant().toEpochMilli())
    }

    /**
     * Order matters, because parse keeps the first non-null result in this order.
     */
    private val formatters: List<Formatter> = listOf(
        InstantFormatter,
        ZonedDateTimeFormatter
    )

    override fun deserialize(decoder: Decoder): Date {
        return parse(decoder.decodeString())
    }

    /**
     * Each formatter is run, and a DateTimeParseException becomes null for that formatter; any
     * other exception reaches the caller.
     */
    fun parse(dateTimeString: String): Date {
        return formatters.mapNotNull {
            try {
                it.parse(dateTimeString)
            } catch (e: DateTimeParseException) {
                null
            }
        }.firstOrNull() ?: throw ParseException("Cannot parse dateTime $dateTimeString")
    }

    override fun serialize(encoder: Encoder, value: Date) {
        // Instant.toString writes UTC with a trailing Z and shows fractional seconds when they are
        // not zero, so InstantFormatter reads back the same millisecond value.
        return encoder.encodeString(Instant.ofEpochMilli(value.time).toString())
    }
}
