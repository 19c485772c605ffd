/*
 * Reads and writes CodeWithSalt as a JSON object with the string fields system, code and salt,
 * using Moshi's streaming reader and writer. fromJson walks the object's names, matches each
 * against a prebuilt options list and parses the value with one shared String adapter. Unknown
 * names are skipped. Missing fields are reported only after the object closes, so the order of
 * fields in the input does not matter.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CodeWithSaltJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CodeWithSalt>() {
  /**
   * The order here fixes the indices 0, 1 and 2 that selectName returns in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("system", "code", "salt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "system")

  override fun fromJson(reader: JsonReader): CodeWithSalt {
    var system: String? = null
    var code: String? = null
    var salt: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated name overwrites the earlier value, and an explicit null throws at once instead
      // of counting as missing.
      when (reader.selectName(options)) {
        0 -> {
          system = stringAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'system' was null at " + reader.path)
        }
        1 -> {
          code = stringAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'code' was null at " + reader.path)
        }
        2 -> {
          salt = stringAdapter.fromJson(reader)
              ?: throw JsonDataException("Non-null value 'salt' was null at " + reader.path)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each absent field throws with the reader's path, so {"system":"a","code":"b"} fails on salt.
    return CodeWithSalt(
        system = system ?: throw JsonDataException("Required property 'system' missing at " +
            reader.path),
        code = code ?: throw JsonDataException("Required property 'code' missing at " +
            reader.path),
        salt = salt ?: throw JsonDataException("Required property 'salt' missing at " +
            reader.path)
    )
  }

  override fun toJson(writer: JsonWriter, value: CodeWithSalt?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("system")
    stringAdapter.toJson(writer, value.system)
    writer.name("code")
    stringAdapter.toJson(writer, value.code)
    writer.name("salt")
    stringAdapter.toJson(writer, value.salt)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(CodeWithSalt)"
}
