/*
 * Reads and writes RemoteConfigResponse as a JSON object with Moshi's streaming reader and writer.
 * The six scalar fields share three nullable adapters built once in the constructor, while
 * additional_config and samsung_cert_config go through their own reader and writer calls. The key
 * list in options must stay in the same order as the branches in fromJson, and toJson writes the
 * same keys in that order.
 */
package org.bralaren.android.phr.data.remoteconfig

class RemoteConfigResponseJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : com.squareup.moshi.JsonAdapter<RemoteConfigResponse>() {
  /**
   * selectName returns a key's index in this list, or -1 for any other key, so index 3 means
   * ntp_server_retry_count.
   */
  private val options:
      com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of(
      "android_min_app_version", "android_min_sdk_version", "ntp_server_pool_host",
      "ntp_server_retry_count", "fallback_ntp_server_host_pool",
      "is_interapp_sharing_disabled", "additional_config", "samsung_cert_config")

  /**
   * One adapter serves all four string fields, although it is requested under the first field's
   * name.
   */
  private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
      moshi.adapter(String::class.java, kotlin.collections.emptySet(),
      "android_min_app_version")

  /**
   * javaObjectType asks for the boxed Integer type, matching the nullable Int? field.
   */
  private val nullableIntAdapter: com.squareup.moshi.JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, kotlin.collections.emptySet(),
      "ntp_server_retry_count")

  private val nullableBooleanAdapter: com.squareup.moshi.JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, kotlin.collections.emptySet(),
      "is_interapp_sharing_disabled")

  /**
   * The capacity of 44 fits the 42-character result.
   */
  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("RemoteConfigResponse").append(')') }

  override
      /**
       * A key missing from the JSON leaves its field null, and a repeated key keeps its last
       * value. Every constructor parameter is nullable, so missing keys never fail the read.
       */
      fun fromJson(reader: com.squareup.moshi.JsonReader): RemoteConfigResponse {
    var androidMinAppVersion: String? = null
    var androidMinSdkVersion: String? = null
    var ntpServerPoolHost: String? = null
    var ntpServerRetryCount: Int? = null
    var fallbackNtpServerHostPool: String? = null
    var isInterappSharingDisabled: Boolean? = null
    var additionalConfig: org.bralaren.android.phr.data.mhealth.shims.ihealth.IHealthShim.IHealthAdditionalConfigValues? = null
    var samsungCertConfig: org.bralaren.android.phr.data.wallet.samsungapi.SamsungCertConfig? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> androidMinAppVersion = this.nullableStringAdapter.fromJson(reader)
        1 -> androidMinSdkVersion = this.nullableStringAdapter.fromJson(reader)
        2 -> ntpServerPoolHost = this.nullableStringAdapter.fromJson(reader)
        3 -> ntpServerRetryCount = this.nullableIntAdapter.fromJson(reader)
        4 -> fallbackNtpServerHostPool = this.nullableStringAdapter.fromJson(reader)
        5 -> isInterappSharingDisabled = this.nullableBooleanAdapter.fromJson(reader)
        // The nested configs are read by their own reader calls rather than by an adapter field.
        6 -> additionalConfig = reader.nextAdditionalConfig()
        7 -> samsungCertConfig = reader.nextSamsungCertConfig()
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value drops the whole unknown pair, so extra keys are
          // passed over instead of ending the loop.
          reader.skipValue()
        }
      }
    }
    // The loop has consumed every pair once hasNext is false, so the reader is now at the object's
    // closing brace.
    reader.endObject()
    return RemoteConfigResponse(
        android_min_app_version = androidMinAppVersion,
        android_min_sdk_version = androidMinSdkVersion,
        ntp_server_pool_host = ntpServerPoolHost,
        ntp_server_retry_count = ntpServerRetryCount,
        fallback_ntp_server_host_pool = fallbackNtpServerHostPool,
        is_interapp_sharing_disabled = isInterappSharingDisabled,
        additional_config = additionalConfig,
        samsung_cert_config = samsungCertConfig,
    )
  }

  override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: RemoteConfigResponse?) {
    // A null top-level value is rejected rather than written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written even when its value is null, so the output always has all eight names.
    writer.beginObject()
    writer.name("android_min_app_version")
    this.nullableStringAdapter.toJson(writer, value_.android_min_app_version)
    writer.name("android_min_sdk_version")
    this.nullableStringAdapter.toJson(writer, value_.android_min_sdk_version)
    writer.name("ntp_server_pool_host")
    this.nullableStringAdapter.toJson(writer, value_.ntp_server_pool_host)
    writer.name("ntp_server_retry_count")
    this.nullableIntAdapter.toJson(writer, value_.ntp_server_retry_count)
    writer.name("fallback_ntp_server_host_pool")
    this.nullableStringAdapter.toJson(writer, value_.fallback_ntp_server_host_pool)
    writer.name("is_interapp_sharing_disabled")
    this.nullableBooleanAdapter.toJson(writer, value_.is_interapp_sharing_disabled)
    writer.name("additional_config")
    // These writer calls pair with nextAdditionalConfig and nextSamsungCertConfig in fromJson.
    writer.additionalConfigValue(value_.additional_config)
    writer.name("samsung_cert_config")
    writer.samsungCertConfigValue(value_.samsung_cert_config)
    writer.endObject()
  }
}
