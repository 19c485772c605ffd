/*
 * Maps AppInfo to and from a JSON object, where the keys app_id, app_version, app_build and
 * sdk_version become applicationId, applicationVersion, applicationBuild and clientSdkVersion. The
 * three string fields share one string adapter, and the build number uses a primitive long
 * adapter. fromJson accepts keys in any order, keeps each value in a nullable local, and requires
 * all four once the object ends. toJson always writes all four keys in the order given in options.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class AppAttestationServiceClient_AppInfoJsonAdapter(moshi: Moshi) :
    JsonAdapter<AppAttestationServiceClient.AppInfo>() {
  /**
   * Indexes 0 to 3 here are the branch numbers in fromJson, so adding or reordering a key means
   * changing both places together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app_id", "app_version",
      "app_build", "sdk_version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "applicationId")

  /**
   * Primitive long adapter: an app_build value that the reader cannot read as a long makes it
   * throw JsonDataException instead of yielding a value.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "applicationBuild")

  public override fun toString(): String =
      "GeneratedJsonAdapter(AppAttestationServiceClient.AppInfo)"

  public override fun fromJson(reader: JsonReader): AppAttestationServiceClient.AppInfo {
    var applicationId: String? = null
    var applicationVersion: String? = null
    // A local that is still null after the loop means its key never appeared, since a JSON null is
    // rejected inside the loop.
    var applicationBuild: Long? = null
    var clientSdkVersion: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> applicationId = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'applicationId' was null at ${reader.path}")
        1 -> applicationVersion = stringAdapter.fromJson(reader)
            ?: throw JsonDataException(
                "Non-null value 'applicationVersion' was null at ${reader.path}")
        2 -> applicationBuild = longAdapter.fromJson(reader)
            ?: throw JsonDataException(
                "Non-null value 'applicationBuild' was null at ${reader.path}")
        3 -> clientSdkVersion = stringAdapter.fromJson(reader)
            ?: throw JsonDataException(
                "Non-null value 'clientSdkVersion' was null at ${reader.path}")
      }
    }
    reader.endObject();
    // All four fields are required, and the first absent one in this order is the one reported; an
    // object holding only app_id fails on applicationVersion.
    if (applicationId == null) throw JsonDataException(
        "Required property 'applicationId' missing at ${reader.path}")
    if (applicationVersion == null) throw JsonDataException(
        "Required property 'applicationVersion' missing at ${reader.path}")
    if (applicationBuild == null) throw JsonDataException(
        "Required property 'applicationBuild' missing at ${reader.path}")
    if (clientSdkVersion == null) throw JsonDataException(
        "Required property 'clientSdkVersion' missing at ${reader.path}")
    return AppAttestationServiceClient.AppInfo(
        applicationId = applicationId,
        applicationVersion = applicationVersion,
        applicationBuild = applicationBuild,
        clientSdkVersion = clientSdkVersion
    )
  }

  public override fun toJson(writer: JsonWriter, value: AppAttestationServiceClient.AppInfo?): Unit {
    // Null is refused; wrap with nullSafe() to write an optional AppInfo.
    if (value == null)  {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in fixed order whatever order they were read in, so a read-then-write round
    // trip can reorder keys and drops any unknown ones.
    writer.beginObject()
    writer.name("app_id")
    stringAdapter.toJson(writer, value.applicationId)
    writer.name("app_version")
    stringAdapter.toJson(writer, value.applicationVersion)
    writer.name("app_build")
    longAdapter.toJson(writer, value.applicationBuild)
    writer.name("sdk_version")
    stringAdapter.toJson(writer, value.clientSdkVersion)
    writer.endObject()
  }
}
