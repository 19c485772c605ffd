/*
 * Reads and writes ReferrerInfo as a JSON object with one optional provider_id key, using the
 * String adapter from the given Moshi for the value.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ReferrerInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ReferrerInfo>() {
  /**
   * provider_id is index 0 for selectName; any other key gives -1 and is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("provider_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "provider_id")

  /**
   * The appended text is 21 + 12 + 1 = 34 characters, within the starting capacity of 40.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ReferrerInfo").append(')') }

  /**
   * An empty object, a missing key or a JSON null all yield a ReferrerInfo whose provider_id is
   * null. A repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): ReferrerInfo {
    var _reader = reader
    var providerId: String? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        0 -> {
          providerId = nullableStringAdapter.fromJson(_reader)
        }
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    return ReferrerInfo(
        provider_id = providerId
    )
  }

  /**
   * A null ReferrerInfo throws rather than being written as null. A null provider_id goes through
   * the nullable adapter.
   */
  override fun toJson(writer: JsonWriter, value_: ReferrerInfo?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("provider_id")
    nullableStringAdapter.toJson(writer, value_.provider_id)
    writer.endObject()
  }
}
