/*
 * Converts ProviderDirectoryEntry objects to and from JSON objects with Moshi, mapping snake_case
 * keys such as client_id and cert_pins onto the entry's properties. The constructor asks the given
 * Moshi for one delegate adapter per value kind, and fromJson and toJson hand each field's value
 * to the matching delegate. fromJson gathers fields into nullable locals while scanning the object
 * in any key order, then builds the entry, rejecting any required field that is missing or
 * explicitly null. toJson writes the same keys back in a fixed order, so fromJson can read its
 * output again.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date

/**
 * Every adapter field is set once in the constructor and never changed, so there is no per-call
 * state and one instance can serve repeated reads and writes.
 */
public class ProviderDirectoryEntryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProviderDirectoryEntry>() {
  /**
   * The position of each name is the index selectName returns, and the when branches in fromJson
   * rely on those numbers: identifier is 0 and active_min_refresh_interval_seconds is 24.
   * Inserting or reordering a name therefore means renumbering every later branch. A key not in
   * this list makes selectName return -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("identifier",
      "name",
      "description",
      "logo_uri",
      "client_id",
      "base_uri",
      "scope",
      "provider_type",
      "privacy_policy_uri",
      "consent_message",
      "disclaimer_title",
      "disclaimer_text",
      "created_date_time",
      "modified_date_time",
      "visible",
      "authentication_allowed",
      "deactivated",
      "clear_data",
      "invalidate_before_date",
      "clear_data_before_date",
      "enforce_cert_pinning",
      "cert_pins",
      "is_public_client",
      "passive_min_refresh_interval_seconds",
      "active_min_refresh_interval_seconds")

  /**
   * Serves the required string fields. fromJson's own checks turn a null result into a
   * JsonDataException; this adapter does not.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "identifier")

  /**
   * Same String type as stringAdapter, but used for the optional fields, where a JSON null or an
   * absent key leaves the property null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "description")

  /**
   * java.util.Date has no standard JSON form, so the date format read and written here is whatever
   * the Date adapter from the supplied Moshi uses.
   */
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "created_date_time")

  /**
   * Boolean::class.java is the primitive boolean type and serves the required flags.
   * nullableBooleanAdapter asks for the boxed type instead, so is_public_client can hold null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "visible")

  /**
   * Serves invalidate_before_date and clear_data_before_date, which may be null or absent.
   */
  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java, emptySet(),
      "invalidate_before_date")

  /**
   * Types.newParameterizedType builds the List<ProviderCertPin> type, so each array element goes
   * through whatever adapter Moshi has for ProviderCertPin.
   */
  private val listOfProviderCertPinAdapter: JsonAdapter<List<ProviderCertPin>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProviderCertPin::class.java),
      emptySet(), "cert_pins")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "is_public_client")

  /**
   * Shared by both refresh-interval fields. Both fields are required, so a null result is rejected
   * in fromJson.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "passive_min_refresh_interval_seconds")

  /**
   * 46 is only a starting capacity for the builder. The appended text is 21 + 22 + 1 = 44
   * characters, so it fits without growing.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ProviderDirectoryEntry").append(')') }

  /**
   * Reads one JSON object. Each known key overwrites its local, so a repeated key keeps its last
   * value. A local that is still null after the loop means the key never appeared or, for optional
   * fields, that it held null.
   */
  override fun fromJson(reader: JsonReader): ProviderDirectoryEntry {
    var _reader = reader
    var identifier: String? = null
    var name: String? = null
    var description: String? = null
    var logoUri: String? = null
    var clientId: String? = null
    var baseUri: String? = null
    var scope: String? = null
    var providerType: String? = null
    var privacyPolicyUri: String? = null
    var consentMessage: String? = null
    var disclaimerTitle: String? = null
    var disclaimerText: String? = null
    var createdDateTime: Date? = null
    var modifiedDateTime: Date? = null
    var visible: Boolean? = null
    var authenticationAllowed: Boolean? = null
    var deactivated: Boolean? = null
    var clearData: Boolean? = null
    var invalidateBeforeDate: Date? = null
    var clearDataBeforeDate: Date? = null
    var enforceCertPinning: Boolean? = null
    var certPins: List<ProviderCertPin>? = null
    var isPublicClient: Boolean? = null
    var passiveMinRefreshIntervalSeconds: Long? = null
    var activeMinRefreshIntervalSeconds: Long? = null
    // The reader must be positioned at an object; otherwise beginObject throws before any field is
    // read.
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        0 -> {
          identifier = stringAdapter.fromJson(_reader)
          // A key that is present with a JSON null fails here at once, and the reader path names
          // the key. An absent key is only caught later, when the entry is constructed.
          if (identifier == null) {
              throw JsonDataException("Non-null value 'identifier' was null at ${_reader.path}")
          }
        }
        1 -> {
          name = stringAdapter.fromJson(_reader)
          if (name == null) {
              throw JsonDataException("Non-null value 'name' was null at ${_reader.path}")
          }
        }
        2 -> {
          // No null check: description may be null or absent.
          description = nullableStringAdapter.fromJson(_reader)
        }
        3 -> {
          logoUri = nullableStringAdapter.fromJson(_reader)
        }
        4 -> {
          clientId = stringAdapter.fromJson(_reader)
          if (clientId == null) {
              throw JsonDataException("Non-null value 'client_id' was null at ${_reader.path}")
          }
        }
        5 -> {
          baseUri = stringAdapter.fromJson(_reader)
          if (baseUri == null) {
              throw JsonDataException("Non-null value 'base_uri' was null at ${_reader.path}")
          }
        }
        6 -> {
          scope = stringAdapter.fromJson(_reader)
          if (scope == null) {
              throw JsonDataException("Non-null value 'scope' was null at ${_reader.path}")
          }
        }
        7 -> {
          providerType = stringAdapter.fromJson(_reader)
          if (providerType == null) {
              throw JsonDataException("Non-null value 'provider_type' was null at ${_reader.path}")
          }
        }
        8 -> {
          privacyPolicyUri = nullableStringAdapter.fromJson(_reader)
        }
        9 -> {
          consentMessage = stringAdapter.fromJson(_reader)
          if (consentMessage == null) {
              throw JsonDataException("Non-null value 'consent_message' was null at ${_reader.path}")
          }
        }
        10 -> {
          disclaimerTitle = nullableStringAdapter.fromJson(_reader)
        }
        11 -> {
          disclaimerText = nullableStringAdapter.fromJson(_reader)
        }
        12 -> {
          createdDateTime = dateAdapter.fromJson(_reader)
          if (createdDateTime == null) {
              throw JsonDataException("Non-null value 'created_date_time' was null at ${_reader.path}")
          }
        }
        13 -> {
          modifiedDateTime = dateAdapter.fromJson(_reader)
          if (modifiedDateTime == null) {
              throw JsonDataException("Non-null value 'modified_date_time' was null at ${_reader.path}")
          }
        }
        14 -> {
          visible = booleanAdapter.fromJson(_reader)
          if (visible == null) {
              throw JsonDataException("Non-null value 'visible' was null at ${_reader.path}")
          }
        }
        15 -> {
          authenticationAllowed = booleanAdapter.fromJson(_reader)
          if (authenticationAllowed == null) {
              throw JsonDataException("Non-null value 'authentication_allowed' was null at ${_reader.path}")
          }
        }
        16 -> {
          deactivated = booleanAdapter.fromJson(_reader)
          if (deactivated == null) {
              throw JsonDataException("Non-null value 'deactivated' was null at ${_reader.path}")
          }
        }
        17 -> {
          clearData = booleanAdapter.fromJson(_reader)
          if (clearData == null) {
              throw JsonDataException("Non-null value 'clear_data' was null at ${_reader.path}")
          }
        }
        18 -> {
          invalidateBeforeDate = nullableDateAdapter.fromJson(_reader)
        }
        19 -> {
          clearDataBeforeDate = nullableDateAdapter.fromJson(_reader)
        }
        20 -> {
          enforceCertPinning = booleanAdapter.fromJson(_reader)
          if (enforceCertPinning == null) {
              throw JsonDataException("Non-null value 'enforce_cert_pinning' was null at ${_reader.path}")
          }
        }
        21 -> {
          // An empty array is accepted. Only null or an absent key fails.
          certPins = listOfProviderCertPinAdapter.fromJson(_reader)
          if (certPins == null) {
              throw JsonDataException("Non-null value 'cert_pins' was null at ${_reader.path}")
          }
        }
        22 -> {
          // For this boolean, an absent key and a JSON null both give null, unlike the required
          // flags above.
          isPublicClient = nullableBooleanAdapter.fromJson(_reader)
        }
        23 -> {
          passiveMinRefreshIntervalSeconds = longAdapter.fromJson(_reader)
          if (passiveMinRefreshIntervalSeconds == null) {
              throw JsonDataException("Non-null value 'passive_min_refresh_interval_seconds' was null at "
                  + _reader.path)
          }
        }
        24 -> {
          activeMinRefreshIntervalSeconds = longAdapter.fromJson(_reader)
          if (activeMinRefreshIntervalSeconds == null) {
              throw JsonDataException("Non-null value 'active_min_refresh_interval_seconds' was null at "
                  + _reader.path)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          // skipName followed by skipValue discards the key and its whole value, including nested
          // objects or arrays, so unexpected fields don't stop parsing.
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    // Named arguments are evaluated top to bottom, so when several required fields are missing the
    // error names the first one in this list. For example, with both name and scope absent it
    // reports 'name'. The path is read after endObject, so it points at the object rather than at
    // a key.
    return ProviderDirectoryEntry(
        identifier = identifier ?: throw JsonDataException("Required property 'identifier' missing at ${_reader.path}"),
        name = name ?: throw JsonDataException("Required property 'name' missing at ${_reader.path}"),
        description = description,
        logoUri = logoUri,
        clientId = clientId ?: throw JsonDataException("Required property 'client_id' missing at ${_reader.path}"),
        baseUri = baseUri ?: throw JsonDataException("Required property 'base_uri' missing at ${_reader.path}"),
        scope = scope ?: throw JsonDataException("Required property 'scope' missing at ${_reader.path}"),
        providerType = providerType ?: throw JsonDataException(
            "Required property 'provider_type' missing at ${_reader.path}"),
        privacyPolicyUri = privacyPolicyUri,
        consentMessage = consentMessage ?: throw JsonDataException(
            "Required property 'consent_message' missing at ${_reader.path}"),
        disclaimerTitle = disclaimerTitle,
        disclaimerText = disclaimerText,
        createdDateTime = createdDateTime ?: throw JsonDataException(
            "Required property 'created_date_time' missing at ${_reader.path}"),
        modifiedDateTime = modifiedDateTime ?: throw JsonDataException(
            "Required property 'modified_date_time' missing at ${_reader.path}"),
        isVisible = visible ?: throw JsonDataException("Required property 'visible' missing at ${_reader.path}"),
        isAuthenticationAllowed = authenticationAllowed ?: throw
            JsonDataException("Required property 'authentication_allowed' missing at ${_reader.path}"),
        isDeactivated = deactivated ?: throw JsonDataException(
            "Required property 'deactivated' missing at ${_reader.path}"),
        isClearData = clearData ?: throw JsonDataException("Required property 'clear_data' missing at ${_reader.path}"),
        invalidateBeforeDate = invalidateBeforeDate,
        clearDataBeforeDate = clearDataBeforeDate,
        isEnforceCertPinning = enforceCertPinning ?: throw JsonDataException(
            "Required property 'enforce_cert_pinning' missing at ${_reader.path}"),
        certPins = certPins ?: throw JsonDataException("Required property 'cert_pins' missing at ${_reader.path}"),
        isPublicClient = isPublicClient,
        passiveMinRefreshIntervalSeconds = passiveMinRefreshIntervalSeconds
            ?: throw JsonDataException("Required property 'passive_min_refresh_interval_seconds' missing at ${_reader.path}"),
        activeMinRefreshIntervalSeconds = activeMinRefreshIntervalSeconds
            ?: throw JsonDataException("Required property 'active_min_refresh_interval_seconds' missing at ${_reader.path}")
    )
  }

  /**
   * A null entry throws instead of being written as JSON null. nullSafe() is the wrapper the
   * message refers to for writing nullable values.
   */
  override fun toJson(writer: JsonWriter, value_: ProviderDirectoryEntry?) {
    if (value_ == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written in the same order as options, optional ones included.
    writer.beginObject()
    writer.name("identifier")
    stringAdapter.toJson(writer, value_.identifier)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("description")
    // For a null description, the writer either emits null or drops the key, depending on its
    // serializeNulls setting. The same holds for every nullable field below.
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("logo_uri")
    nullableStringAdapter.toJson(writer, value_.logoUri)
    writer.name("client_id")
    stringAdapter.toJson(writer, value_.clientId)
    writer.name("base_uri")
    stringAdapter.toJson(writer, value_.baseUri)
    writer.name("scope")
    stringAdapter.toJson(writer, value_.scope)
    writer.name("provider_type")
    stringAdapter.toJson(writer, value_.providerType)
    writer.name("privacy_policy_uri")
    nullableStringAdapter.toJson(writer, value_.privacyPolicyUri)
    writer.name("consent_message")
    stringAdapter.toJson(writer, value_.consentMessage)
    writer.name("disclaimer_title")
    nullableStringAdapter.toJson(writer, value_.disclaimerTitle)
    writer.name("disclaimer_text")
    nullableStringAdapter.toJson(writer, value_.disclaimerText)
    writer.name("created_date_time")
    dateAdapter.toJson(writer, value_.createdDateTime)
    writer.name("modified_date_time")
    dateAdapter.toJson(writer, value_.modifiedDateTime)
    writer.name("visible")
    // The JSON key is visible while the property is isVisible. authentication_allowed,
    // deactivated, clear_data and enforce_cert_pinning follow the same is- naming.
    booleanAdapter.toJson(writer, value_.isVisible)
    writer.name("authentication_allowed")
    booleanAdapter.toJson(writer, value_.isAuthenticationAllowed)
    writer.name("deactivated")
    booleanAdapter.toJson(writer, value_.isDeactivated)
    writer.name("clear_data")
    booleanAdapter.toJson(writer, value_.isClearData)
    writer.name("invalidate_before_date")
    nullableDateAdapter.toJson(writer, value_.invalidateBeforeDate)
    writer.name("clear_data_before_date")
    nullableDateAdapter.toJson(writer, value_.clearDataBeforeDate)
    writer.name("enforce_cert_pinning")
    booleanAdapter.toJson(writer, value_.isEnforceCertPinning)
    writer.name("cert_pins")
    // An empty list is written as an empty array, which fromJson accepts.
    listOfProviderCertPinAdapter.toJson(writer, value_.certPins)
    writer.name("is_public_client")
    nullableBooleanAdapter.toJson(writer, value_.isPublicClient)
    writer.name("passive_min_refresh_interval_seconds")
    longAdapter.toJson(writer, value_.passiveMinRefreshIntervalSeconds)
    writer.name("active_min_refresh_interval_seconds")
    longAdapter.toJson(writer, value_.activeMinRefreshIntervalSeconds)
    writer.endObject()
  }
}
