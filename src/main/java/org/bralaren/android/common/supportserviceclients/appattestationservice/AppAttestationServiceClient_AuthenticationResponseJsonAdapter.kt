/*
 * Converts AuthenticationResponse to and from JSON with two required string keys, access_token and
 * refresh_token. It reads and writes the same JSON shape as the APIAuthState adapter but builds an
 * AuthenticationResponse, and its errors name the JSON keys. fromJson collects both tokens in any
 * order, skipping other keys, and checks for both only after the object closes. toJson writes
 * access_token and then refresh_token.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class AppAttestationServiceClient_AuthenticationResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppAttestationServiceClient.AuthenticationResponse>() {
  /**
   * access_token is index 0 and refresh_token is index 1; fromJson's branches depend on this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "refresh_token")

  /**
   * The third argument only labels lookup errors, and this one adapter handles both tokens.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "access_token")

  public override fun toString(): String =
      "GeneratedJsonAdapter(AppAttestationServiceClient.AuthenticationResponse)"

  public override
      fun fromJson(reader: JsonReader): AppAttestationServiceClient.AuthenticationResponse {
    var accessToken: String? = null
    var refreshToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> accessToken = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'access_token' was null at ${reader.path}")
        1 -> refreshToken = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'refresh_token' was null at ${reader.path}")
      }
    }
    reader.endObject();
    // For {"refresh_token":"r"} the loop finishes normally, and this check throws because
    // accessToken was never set.
    if (accessToken == null) throw JsonDataException(
        "Required property 'access_token' missing at ${reader.path}")
    if (refreshToken == null) throw JsonDataException(
        "Required property 'refresh_token' missing at ${reader.path}")
    return AppAttestationServiceClient.AuthenticationResponse(accessToken = accessToken,
        refreshToken = refreshToken)
  }

  public override
      fun toJson(writer: JsonWriter, value: AppAttestationServiceClient.AuthenticationResponse?): Unit {
    // Null values are refused; wrap with nullSafe() to allow them.
    if (value == null)  {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("access_token")
    stringAdapter.toJson(writer, value.accessToken)
    writer.name("refresh_token")
    stringAdapter.toJson(writer, value.refreshToken)
    writer.endObject()
  }
}
