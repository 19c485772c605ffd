/*
 * Reads and writes EncounterWithSalt as a JSON object whose string fields encounter and salt are
 * both required and non-null. Reading matches names against a prebuilt options table, skips
 * unknown names, and builds the object only after the closing brace. Writing emits both fields in
 * fixed order.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EncounterWithSaltJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EncounterWithSalt>() {
  /**
   * Indexes 0 and 1 of these names are the branch numbers fromJson switches on, so their order
   * must stay in step with that `when`.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("encounter", "salt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "encounter")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("EncounterWithSalt").append(')') }

  override fun fromJson(reader: JsonReader): EncounterWithSalt {
    reader.beginObject()
    var encounter: String? = null
    var salt: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> encounter = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'encounter' was null at ${reader.path}")
        1 -> salt = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'salt' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field that never appeared is reported only here, after the whole object is consumed. A
    // repeated name simply overwrites the earlier value.
    return EncounterWithSalt(
        encounter = encounter
            ?: throw JsonDataException("Required property 'encounter' missing at ${reader.path}"),
        salt = salt ?: throw JsonDataException("Required property 'salt' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: EncounterWithSalt?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("encounter")
    stringAdapter.toJson(writer, value.encounter)
    writer.name("salt")
    stringAdapter.toJson(writer, value.salt)
    writer.endObject()
  }
}
