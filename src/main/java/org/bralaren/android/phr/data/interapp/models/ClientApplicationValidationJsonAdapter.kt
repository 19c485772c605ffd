/*
 * Converts ClientApplicationValidation objects to and from JSON objects that hold eight named
 * ValidationResult fields, using one ValidationResult adapter from Moshi for every field. fromJson
 * matches each key against a fixed name table by index, rejects explicit nulls, skips unknown
 * keys, and fills absent keys from a default-constructed instance through copy. toJson writes all
 * eight keys in a fixed order and refuses a null object.
 */
package org.bralaren.android.phr.data.interapp.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation.ValidationResult

class ClientApplicationValidationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ClientApplicationValidation>() {
  /**
   * The position of each name here is the index that selectName returns, so the when branches in
   * fromJson depend on this order; inserting or reordering a name shifts every later branch.
   * Matching is exact, so the key must be spelled CTSProfileCheck with capitals.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("registeredWithClientApplicationDirectory",
      "signingCertificateMatch", "basicIntegrityCheck", "CTSProfileCheck", "scopeCheck",
      "redirectMatchCheck", "secureRedirectCheck", "clientApplicationDirectoryListingIsActive")

  /**
   * One adapter instance serves all eight fields because they share the ValidationResult type.
   */
  private val validationResultAdapter: JsonAdapter<ValidationResult> =
      moshi.adapter(ValidationResult::class.java, emptySet(), "registeredWithClientApplicationDirectory")

  override fun fromJson(reader: JsonReader): ClientApplicationValidation {
    // Each local stays null until its key is read, so a null here afterwards means the key was
    // absent; a JSON null value throws below instead.
    var registeredWithClientApplicationDirectory: ValidationResult? = null
    var signingCertificateMatch: ValidationResult? = null
    var basicIntegrityCheck: ValidationResult? = null
    var cTSProfileCheck: ValidationResult? = null
    var scopeCheck: ValidationResult? = null
    var redirectMatchCheck: ValidationResult? = null
    var secureRedirectCheck: ValidationResult? = null
    var clientApplicationDirectoryListingIsActive: ValidationResult? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that appears twice is read both times and the later value wins.
        0 -> registeredWithClientApplicationDirectory = validationResultAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'registeredWithClientApplicationDirectory' was null at ${reader.path}")
        1 -> signingCertificateMatch = validationResultAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'signingCertificateMatch' was null at ${reader.path}")
        2 -> basicIntegrityCheck = validationResultAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'basicIntegrityCheck' was null at ${reader.path}")
        3 -> cTSProfileCheck = validationResultAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'CTSProfileCheck' was null at ${reader.path}")
        4 -> scopeCheck = validationResultAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'scopeCheck' was null at ${reader.path}")
        5 -> redirectMatchCheck = validationResultAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'redirectMatchCheck' was null at ${reader.path}")
        6 -> secureRedirectCheck = validationResultAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'secureRedirectCheck' was null at ${reader.path}")
        7 -> clientApplicationDirectoryListingIsActive = validationResultAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'clientApplicationDirectoryListingIsActive' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be skipped as well, or the reader would still sit on it when the loop
          // asks for the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys keep the no-argument constructor's values; for example, JSON holding only
    // scopeCheck yields a default object with scopeCheck replaced and the other seven unchanged.
    val __result = ClientApplicationValidation()
    return __result.copy(
        registeredWithClientApplicationDirectory = registeredWithClientApplicationDirectory ?:
            __result.registeredWithClientApplicationDirectory,
        signingCertificateMatch = signingCertificateMatch ?: __result.signingCertificateMatch,
        basicIntegrityCheck = basicIntegrityCheck ?: __result.basicIntegrityCheck,
        CTSProfileCheck = cTSProfileCheck ?: __result.CTSProfileCheck,
        scopeCheck = scopeCheck ?: __result.scopeCheck,
        redirectMatchCheck = redirectMatchCheck ?: __result.redirectMatchCheck,
        secureRedirectCheck = secureRedirectCheck ?: __result.secureRedirectCheck,
        clientApplicationDirectoryListingIsActive = clientApplicationDirectoryListingIsActive ?:
            __result.clientApplicationDirectoryListingIsActive
    )
  }

  override fun toJson(writer: JsonWriter, value: ClientApplicationValidation?) {
    // Null handling is left to a nullSafe wrapper; this adapter only accepts a present object.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written on each call, in the same order as the name table, with none omitted.
    writer.beginObject()
    writer.name("registeredWithClientApplicationDirectory")
    validationResultAdapter.toJson(writer, value.registeredWithClientApplicationDirectory)
    writer.name("signingCertificateMatch")
    validationResultAdapter.toJson(writer, value.signingCertificateMatch)
    writer.name("basicIntegrityCheck")
    validationResultAdapter.toJson(writer, value.basicIntegrityCheck)
    writer.name("CTSProfileCheck")
    validationResultAdapter.toJson(writer, value.CTSProfileCheck)
    writer.name("scopeCheck")
    validationResultAdapter.toJson(writer, value.scopeCheck)
    writer.name("redirectMatchCheck")
    validationResultAdapter.toJson(writer, value.redirectMatchCheck)
    writer.name("secureRedirectCheck")
    validationResultAdapter.toJson(writer, value.secureRedirectCheck)
    writer.name("clientApplicationDirectoryListingIsActive")
    validationResultAdapter.toJson(writer, value.clientApplicationDirectoryListingIsActive)
    writer.endObject()
  }

  /**
   * Returns a fixed label for debugging; 46 is only the builder's starting capacity.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ClientApplicationValidation").append(')') }
}
