/*
 * A Moshi adapter that reads and writes CHDIDKey as a JSON object with the string fields name,
 * type and keyJSON. All three must be present and non-null when reading. Unknown fields are
 * skipped, and a single String adapter serves every field.
 */
package org.bralaren.android.phr.data.did

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CHDIDKeyJsonAdapter(moshi: Moshi) : JsonAdapter<CHDIDKey>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "type", "keyJSON")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun fromJson(reader: JsonReader): CHDIDKey {
    var name: String? = null
    var type: String? = null
    var keyJSON: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the matched name in options, from 0 to 2, or -1 for any
      // other name. If a name repeats, its last value wins.
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once, whereas an absent field fails only after the object
        // ends.
        0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        1 -> type = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
        2 -> keyJSON = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'keyJSON' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object holding only name and type gets through the loop and then throws here
    // for keyJSON.
    return CHDIDKey(
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
        keyJSON = keyJSON ?: throw JsonDataException("Required property 'keyJSON' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: CHDIDKey?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("keyJSON")
    stringAdapter.toJson(writer, value.keyJSON)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("CHDIDKey").append(')')
  }
}
