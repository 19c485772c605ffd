/*
 * Serializes AuthenticationRequest as a JSON object with one required string key, attest_jwt,
 * which is read back into attestJwt. fromJson ignores unrecognized keys and rejects a missing or
 * null attest_jwt. toJson emits exactly that key. Error messages here name the JSON key attest_jwt
 * rather than the property.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class AppAttestationServiceClient_AuthenticationRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppAttestationServiceClient.AuthenticationRequest>() {
  /**
   * Index 0 is the only match, so every key other than attest_jwt falls to the -1 skip branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("attest_jwt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "attest_jwt")

  public override fun toString(): String =
      "GeneratedJsonAdapter(AppAttestationServiceClient.AuthenticationRequest)"

  public override fun fromJson(reader: JsonReader): AppAttestationServiceClient.AuthenticationRequest {
    var attestJwt: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A repeated attest_jwt key is not an error; each occurrence overwrites the previous
        // value.
        0 -> attestJwt = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'attest_jwt' was null at ${reader.path}")
      }
    }
    reader.endObject();
    if (attestJwt == null) throw JsonDataException(
        "Required property 'attest_jwt' missing at ${reader.path}")
    return AppAttestationServiceClient.AuthenticationRequest(attestJwt = attestJwt)
  }

  public override
      fun toJson(writer: JsonWriter, value: AppAttestationServiceClient.AuthenticationRequest?): Unit {
    // Null is refused instead of being written; wrap with nullSafe() if a request may be absent.
    if (value == null)  {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attest_jwt")
    stringAdapter.toJson(writer, value.attestJwt)
    writer.endObject()
  }
}
