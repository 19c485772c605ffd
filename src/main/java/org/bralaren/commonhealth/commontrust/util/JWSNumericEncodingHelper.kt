/*
 * Converts JWS text to and from a digit-only form, where each character becomes two decimal digits
 * of its code minus the code of '-'. splitJws validates a JWS and passes it to chunkNumeric, which
 * cuts long input into near-equal pieces and encodes each one. decodeStrings reverses this,
 * decoding each piece and joining them in list order. decodeToJws then also requires the joined
 * text to match the JWS pattern.
 */
package org.bralaren.commonhealth.commontrust.util

/**
 * Conversion methods between JWS strings and their numeric encoding
 */
object JWSNumericEncodingHelper {
    /**
     * Maps the JWS alphabet into 00–77: '-' gives 00, digits give 03–12, 'A'–'Z' give 20–45, '_'
     * gives 50 and 'a'–'z' give 52–77.
     */
    private val NUMERIC_OFFSET = "-".first().code
    /**
     * Matches three dot-separated runs of base64url characters. matchEntire means nothing may come
     * before or after them.
     */
    private val JWS_PATTERN = "([A-Za-z0-9_-]+\\.){2}[A-Za-z0-9_-]+".toRegex()
    /**
     * Digits only; isValidNumeric adds the even-length check.
     */
    private val NUMERIC_PATTERN = "[0-9]+".toRegex()

    /**
     * Given a list of numeric encoded strings,
     * decodes and joins the list into a JWS.
     *
     * @return the JWS string
     */
    fun decodeToJws(numericEncodedStrings: List<String>): String
        = decodeStrings(numericEncodedStrings).also {jwsString ->
            if(!isValidJws(jwsString)) throw MalformedInput(
                "Input does not produce a valid JWS"
            )
        }

    /**
     * Given a numeric encoded string
     *
     * @return the decoded string
     */
    @Throws(MalformedInput::class)
    fun decodeNumeric(numericEncodedString: String): String {
        if(!isValidNumeric(numericEncodedString)) {
            throw MalformedInput("Input is not a valid numeric encoded string")
        }
        // Digits are read in pairs. For example, "2052" decodes to 20+45 = 'A' and 52+45 = 'a',
        // giving "Aa".
        return (0 until (numericEncodedString.length/2)).map { index ->
            //since every 2 digits corresponds to a character,
            //get the next 2 digits starting at the index position
            val startIndex = index*2
            val endIndex = startIndex+2
            //encoding subtracts NUMERIC_OFFSET,
            //so add it back to get the original character
            (numericEncodedString.substring(startIndex, endIndex).toInt()+NUMERIC_OFFSET).toChar()
        }.joinToString("")
    }

    /**
     * Given a list of numeric encoded strings,
     * decodes and joins the list
     *
     * @return the joined decoded string
     */
    @Throws(MalformedInput::class)
    fun decodeStrings(numericEncodedStrings: List<String>) =
        numericEncodedStrings.map{ decodeNumeric(it) }.joinToString("") { it }

    /**
     * Given a JWS,
     * splits it to a list of numeric encoded strings according to maxSingleLength and maxSegmentLength.
     *
     * @return the list of numeric encoded string coresponding to the JWS
     */
    fun splitJws(
        jwsString: String,
        maxSingleLength: Int,
        maxSegmentLength: Int
    ): List<String> {
        if(!isValidJws(jwsString)) throw MalformedInput(
            "Input is not a valid JWS"
        )
        return chunkNumeric(
            s = jwsString,
            maxSingleLength = maxSingleLength,
            maxSegmentLength = maxSegmentLength
        )
    }

    /**
     * Given a string, encodes it as a numeric encoded string
     *
     * @return the numeric encoded string
     */
    fun encodeNumeric(s: String) = s.map { char ->
        //we subtract NUMERIC_OFFSET ('-', 45),
        //so the character A becomes 65 - 45 = 20, and so on
        //we use String.format to pad every character's value to 2 digits
        "%02d".format(char.code-NUMERIC_OFFSET)
    }.joinToString("")

    /**
     * Given a string, splits and encodes it as numeric encoded string chunks.
     * Strings longer than maxSingleLength are split into chunks
     * of at most maxSegmentLength characters each.
     *
     * @return the list of numeric encoded string chunks
     */
    @Throws(Exception::class)
    fun chunkNumeric(
        s: String,
        maxSingleLength: Int,
        maxSegmentLength: Int
    ): List<String> {
        // Input exactly maxSingleLength long stays one piece, even when it is longer than
        // maxSegmentLength.
        return if(s.length > maxSingleLength) {
            var start = 0
            var size: Int
            // Takes the ceiling of length/maxSegmentLength, so no chunk exceeds maxSegmentLength.
            // For example, 2500 characters with a segment of 1191 give 2500/1191 = 2, remainder
            // 118, so 3 chunks.
            val chunkCount  = if(s.length % maxSegmentLength == 0) s.length / maxSegmentLength
            else (s.length / maxSegmentLength)+1
            // Spreads the remainder one character each over the first chunks. For example, 2500
            // over 3 gives average 833 and partialCount 1, so the sizes are 834, 833 and 833.
            val partialCount = s.length % chunkCount
            val average = s.length / chunkCount

            (0 until chunkCount).map {
                size = if(it < partialCount) average+1 else average
                val end = start+size
                // The sizes add up to exactly s.length, so end stays within the string.
                if(end > s.length) throw Exception("Programming error. Check offset logic")
                val string = s.substring(start, end)
                start = end
                encodeNumeric(string)
            }
        } else {
            listOf(
                encodeNumeric(s)
            )
        }
    }

    /**
     * checks if the given string is a valid JWS
     *
     * @return Boolean representing valid/ invalid
     */
    fun isValidJws(s: String) = JWS_PATTERN.matchEntire(s) != null

    /**
     * checks if the given string is a valid numeric encoded string
     *
     * @return Boolean representing valid/ invalid
     */
    fun isValidNumeric(s: String) = NUMERIC_PATTERN.matchEntire(s) != null && s.length%2 == 0

    class MalformedInput(s: String): Exception(s)
}
