/*
 * Reads and writes AppInfoPaginatedResponseBundle, a page holding a required count, optional next
 * and previous strings, and a required list of AppInfoEntry results. The list goes through a Moshi
 * adapter built for List<AppInfoEntry>, so each element is handled by Moshi's adapter for
 * AppInfoEntry. fromJson accepts keys in any order and enforces the required fields after the
 * object closes. toJson writes all four names, and next and previous may be null.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class AppAttestationServiceClient_AppInfoPaginatedResponseBundleJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppAttestationServiceClient.AppInfoPaginatedResponseBundle>() {
  private val options: JsonReader.Options = JsonReader.Options.of("count", "next", "previous",
      "results")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "count")

  /**
   * Nullable string adapter: next and previous may hold JSON null or be left out, and both cases
   * give null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "next")

  /**
   * Built from a parameterized List type, so converting each element is left to whatever adapter
   * Moshi resolves for AppInfoEntry.
   */
  private val listOfAppInfoEntryAdapter: JsonAdapter<List<AppInfoEntry>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      AppInfoEntry::class.java), emptySet(), "results")

  public override fun toString(): String =
      "GeneratedJsonAdapter(AppAttestationServiceClient.AppInfoPaginatedResponseBundle)"

  public override fun fromJson(reader: JsonReader):
      AppAttestationServiceClient.AppInfoPaginatedResponseBundle {
    var count: Int? = null
    var next: String? = null
    var previous: String? = null
    var results: List<AppInfoEntry>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> count = intAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'count' was null at ${reader.path}")
        // There is no null check here, so {"next":null} and a missing next key both leave next
        // null.
        1 -> next = nullableStringAdapter.fromJson(reader)
        2 -> previous = nullableStringAdapter.fromJson(reader)
        3 -> results = listOfAppInfoEntryAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'results' was null at ${reader.path}")
      }
    }
    reader.endObject();
    // Only count and results are required; {"count":0,"results":[]} is a valid empty page with
    // next and previous null.
    if (count == null) throw JsonDataException(
        "Required property 'count' missing at ${reader.path}")
    if (results == null) throw JsonDataException(
        "Required property 'results' missing at ${reader.path}")
    return AppAttestationServiceClient.AppInfoPaginatedResponseBundle(
        count = count,
        next = next,
        previous = previous,
        results = results
    )
  }

  public override fun toJson(writer: JsonWriter,
      value: AppAttestationServiceClient.AppInfoPaginatedResponseBundle?): Unit {
    if (value == null)  {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("count")
    intAdapter.toJson(writer, value.count)
    writer.name("next")
    // Whether a null next still appears in the output as a key depends on the writer's
    // serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.next)
    writer.name("previous")
    nullableStringAdapter.toJson(writer, value.previous)
    writer.name("results")
    listOfAppInfoEntryAdapter.toJson(writer, value.results)
    writer.endObject()
  }
}
