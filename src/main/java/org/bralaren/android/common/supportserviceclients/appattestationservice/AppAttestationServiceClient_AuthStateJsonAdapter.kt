/*
 * Converts AuthState to and from a one-key JSON object, where attestation_token maps to
 * attestationToken and must be a non-null string. fromJson skips any other keys and fails if the
 * token is missing or null; toJson writes only that key.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class AppAttestationServiceClient_AuthStateJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppAttestationServiceClient.AuthState>() {
  /**
   * With a single name, selectName yields 0 for attestation_token and -1 for every other key, and
   * those keys are skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("attestation_token")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "attestationToken")

  public override fun toString(): String =
      "GeneratedJsonAdapter(AppAttestationServiceClient.AuthState)"

  public override fun fromJson(reader: JsonReader): AppAttestationServiceClient.AuthState {
    var attestationToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> attestationToken = stringAdapter.fromJson(reader)
            ?: throw JsonDataException(
                "Non-null value 'attestationToken' was null at ${reader.path}")
      }
    }
    reader.endObject();
    // An empty object {} reaches this check with attestationToken still null and is rejected here.
    if (attestationToken == null) throw JsonDataException(
        "Required property 'attestationToken' missing at ${reader.path}")
    return AppAttestationServiceClient.AuthState(attestationToken = attestationToken)
  }

  public override fun toJson(writer: JsonWriter, value: AppAttestationServiceClient.AuthState?): Unit {
    // A null AuthState is refused; use nullSafe() for optional values.
    if (value == null)  {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("attestation_token")
    stringAdapter.toJson(writer, value.attestationToken)
    writer.endObject()
  }
}
