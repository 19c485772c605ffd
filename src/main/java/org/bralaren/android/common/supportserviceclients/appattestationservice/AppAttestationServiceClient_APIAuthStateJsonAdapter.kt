/*
 * Converts APIAuthState to and from a JSON object with two required non-null string keys,
 * access_token and refresh_token. fromJson walks the object once, matching each key against
 * options by index and holding values in nullable locals. It checks for missing values only after
 * the object closes. toJson writes both keys in a fixed order through the same string adapter.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class AppAttestationServiceClient_APIAuthStateJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppAttestationServiceClient.APIAuthState>() {
  /**
   * Positions in this list are the numbers fromJson's branches match on, so reordering the names
   * would swap accessToken and refreshToken.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("access_token", "refresh_token")

  /**
   * The third argument only labels lookup errors; this one adapter reads and writes both tokens.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessToken")

  public override fun toString(): String =
      "GeneratedJsonAdapter(AppAttestationServiceClient.APIAuthState)"

  public override fun fromJson(reader: JsonReader): AppAttestationServiceClient.APIAuthState {
    var accessToken: String? = null
    var refreshToken: String? = null
    reader.beginObject()
    // Unknown keys get -1 and are skipped along with their values. A repeated key overwrites the
    // earlier value: access_token "a" then "b" gives accessToken "b".
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> accessToken = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'accessToken' was null at ${reader.path}")
        1 -> refreshToken = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'refreshToken' was null at ${reader.path}")
      }
    }
    reader.endObject();
    // These checks run only after the whole object is read, so {"access_token":"a"} parses without
    // error up to here and then fails on refreshToken.
    if (accessToken == null) throw JsonDataException(
        "Required property 'accessToken' missing at ${reader.path}")
    if (refreshToken == null) throw JsonDataException(
        "Required property 'refreshToken' missing at ${reader.path}")
    return AppAttestationServiceClient.APIAuthState(accessToken = accessToken, refreshToken =
        refreshToken)
  }

  public override fun toJson(writer: JsonWriter, value: AppAttestationServiceClient.APIAuthState?): Unit {
    // A null value is refused rather than written as JSON null; callers that need null must wrap
    // this adapter with nullSafe().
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
