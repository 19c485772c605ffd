/*
 * Converts VerifiableCredentialJWT to and from a JSON object with the JWT claim keys iss, sub,
 * aud, exp, nbf, iat and jti, plus nonce and a nested vc object. The eight scalar claims go
 * through nullable String and Long adapters, so each may be missing or JSON null and then stays
 * null. Only vc is required and non-null; it is decoded by the adapter Moshi supplies for
 * VerifiableCredentialJWTVC. toJson writes all nine keys in a fixed order.
 */
package org.bralaren.commonhealth.verifiablecredentials.healthwallet

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VerifiableCredentialJWTJsonAdapter(moshi: Moshi) : JsonAdapter<VerifiableCredentialJWT>() {
    private val options = JsonReader.Options.of(
        "iss", "sub", "aud", "exp", "nbf", "iat", "jti", "nonce", "vc"
    )

    /**
     * Shared by iss, sub, aud, jti and nonce; a JSON null yields null instead of an exception.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "iss"
    )

    /**
     * javaObjectType requests the boxed Long adapter, which can carry null. exp, nbf and iat all
     * share it, and a number not exactly representable as a Long fails the read.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
        Long::class.javaObjectType, emptySet(), "exp"
    )

    private val verifiableCredentialJWTVCAdapter: JsonAdapter<VerifiableCredentialJWTVC> = moshi.adapter(
        VerifiableCredentialJWTVC::class.java, emptySet(), "vc"
    )

    override fun fromJson(reader: JsonReader): VerifiableCredentialJWT? {
        var vcJwtIss: String? = null
        var vcJwtSub: String? = null
        var vcJwtAud: String? = null
        var vcJwtExp: Long? = null
        var vcJwtNbf: Long? = null
        var vcJwtIat: Long? = null
        var vcJwtJti: String? = null
        var vcJwtNonce: String? = null
        var vcObject: VerifiableCredentialJWTVC? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // These branches have no null checks, so a null value for a duplicate key
                // overwrites any earlier value.
                0 -> vcJwtIss = nullableStringAdapter.fromJson(reader)
                1 -> vcJwtSub = nullableStringAdapter.fromJson(reader)
                2 -> vcJwtAud = nullableStringAdapter.fromJson(reader)
                3 -> vcJwtExp = nullableLongAdapter.fromJson(reader)
                4 -> vcJwtNbf = nullableLongAdapter.fromJson(reader)
                5 -> vcJwtIat = nullableLongAdapter.fromJson(reader)
                6 -> vcJwtJti = nullableStringAdapter.fromJson(reader)
                7 -> vcJwtNonce = nullableStringAdapter.fromJson(reader)
                // vc is rejected here when explicitly null and below when absent.
                8 -> vcObject = verifiableCredentialJWTVCAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'vc' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (vcObject == null) throw JsonDataException("Required property 'vc' missing at ${reader.path}")
        // The arguments are positional, so their order must match the constructor's parameter
        // order.
        return VerifiableCredentialJWT(vcJwtIss, vcJwtSub, vcJwtAud, vcJwtExp, vcJwtNbf, vcJwtIat, vcJwtJti, vcJwtNonce, vcObject)
    }

    /**
     * Null claims are passed to the writer as null, and whether they appear as null or are omitted
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: VerifiableCredentialJWT?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("iss")
        nullableStringAdapter.toJson(writer, value.iss)
        writer.name("sub")
        nullableStringAdapter.toJson(writer, value.sub)
        writer.name("aud")
        nullableStringAdapter.toJson(writer, value.aud)
        writer.name("exp")
        nullableLongAdapter.toJson(writer, value.exp)
        writer.name("nbf")
        nullableLongAdapter.toJson(writer, value.nbf)
        writer.name("iat")
        nullableLongAdapter.toJson(writer, value.iat)
        writer.name("jti")
        nullableStringAdapter.toJson(writer, value.jti)
        writer.name("nonce")
        nullableStringAdapter.toJson(writer, value.nonce)
        writer.name("vc")
        verifiableCredentialJWTVCAdapter.toJson(writer, value.vc)
        writer.endObject()
    }

    override fun toString(): kotlin.String = "GeneratedJsonAdapter(VerifiableCredentialJWT)"
}
