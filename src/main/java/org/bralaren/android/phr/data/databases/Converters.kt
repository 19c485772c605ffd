/*
 * Room type converters that turn app and library values into text or numeric columns and back,
 * plus shared JSON helpers in the companion that the converters and other callers can reuse. Plain
 * string lists and sets of error codes go through Gson JSON arrays, lists of typed records go
 * through Moshi adapters, and enums are stored by constant name, by codes assigned by hand in this
 * class, or by codes the type defines itself. Each write converter has a read partner that must
 * undo it, so changing one side without the other corrupts rows already stored. Most converters
 * return null for null input.
 */
package org.bralaren.android.phr.data.databases

import androidx.room.TypeConverter

import ca.uhn.fhir.context.FhirVersionEnum

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.util.Date

import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import app.validation.ValidationError

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.common.interapp.notification.InterappNotificationType
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.common.supportserviceclients.appattestationservice.PermissionScope
import org.bralaren.android.common.supportserviceclients.appattestationservice.ProviderCertPin
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState
import org.bralaren.android.phr.data.did.CHDIDKey
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.ResourceInsertionError
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation
import org.bralaren.android.phr.data.interapp.models.DataSharingMode

/**
 * Room instantiates this class and calls the annotated methods whenever an entity field has one of
 * these types; the instance keeps no state.
 */
class Converters {

    /**
     * Companion helpers are reachable without a Converters instance, so callers outside Room can
     * produce exactly the same stored text.
     */
    companion object {
        /**
         * Resolves the text through HAPI's forVersionString; a DSTU2 result is swapped for
         * DSTU2_HL7ORG, and any other result, null included, is returned unchanged.
         */
        fun fhirVersionFromString(versionString: String): FhirVersionEnum? {
            return when (val fve = FhirVersionEnum.forVersionString(versionString)) {
                FhirVersionEnum.DSTU2 -> {
                    FhirVersionEnum.DSTU2_HL7ORG
                }
                else -> {
                    fve
                }
            }
        }

        /**
         * Gson writes a JSON array, e.g. ["a","b"] becomes the text ["a","b"] with quotes kept; an
         * empty list becomes [] and stays distinct from a null column.
         */
        fun listToJson(list: List<String>?): String? {
            return list?.let { Gson().toJson(it) }
        }

        /**
         * JSON array of the list's elements, as listToJson stores string lists. Null stays null.
         */
        fun <T> serializeTypedList(list: List<T>?): String? {
            // Because T is erased, Gson serializes each element by its runtime class.
            return list?.let { Gson().toJson(it) }
        }

        /**
         * Inline with a reified T so the anonymous TypeToken subclass captures the real element
         * type, e.g. List<Int> rather than a raw List; Gson needs that type to build elements of
         * the right class.
         */
        inline fun <reified T> deserializeTypedList(json: String?): List<T>? {
            return json?.let { Gson().fromJson<List<T>>(it, object : TypeToken<List<T>>() {}.type) }
        }

        /**
         * Reads the text back as an ArrayList of strings; text that is not a JSON array makes Gson
         * throw instead of returning null.
         */
        fun toListOfStrings(json: String?): List<String>? {
            val listType = object : TypeToken<ArrayList<String>>() {}.type
            return json?.let {
                Gson().fromJson<ArrayList<String>>(it, listType)
            }
        }
    }

    //String LISTS
    @TypeConverter
    fun stringListToString(list: List<String>?): String? {
        // Shares listToJson so column text matches what the companion writes elsewhere.
        return listToJson(list)
    }
    @TypeConverter
    fun toListOfStrings(json: String?): List<String>? {
        // The Companion qualifier matters: this method has the same name and signature, so an
        // unqualified call would resolve to itself and recurse.
        return Companion.toListOfStrings(json)
    }

    //FhirVersionEnum
    @TypeConverter
    fun fhirVersionToString(fve: FhirVersionEnum?): String? {
        // Stored as the version string; reading it back goes through fhirVersionFromString and its
        // DSTU2 remap.
        return fve?.fhirVersionString
    }

    @TypeConverter
    fun toFhirVersion(fhirVersionString: String?): FhirVersionEnum? {
        // Null text stays null; any other text is resolved and may still yield null.
        return fhirVersionString?.let { fhirVersionFromString(it) }
    }

    //FHIR RECORD TYPE
    @TypeConverter
    fun fromRecordType(type: FHIRRecordType?): String? {
        // Stored by constant name, so renaming a FHIRRecordType constant orphans existing rows.
        return type?.name
    }

    @TypeConverter
    fun toRecordType(name: String?): FHIRRecordType? {
        // valueOf throws IllegalArgumentException for a name with no matching constant, rather
        // than returning null.
        return name?.let { FHIRRecordType.valueOf(it) }
    }

    /**
     * Stored as a JSON array of constant names through the same string-list helper.
     */
    @TypeConverter
    fun recordTypesToString(list: List<FHIRRecordType>?): String? =
        listToJson(list?.map { it.name })
    /**
     * Each stored name goes through valueOf, so one unknown name makes the whole read throw.
     */
    @TypeConverter
    fun toRecordTypes(json: String?): List<FHIRRecordType>? =
        Companion.toListOfStrings(json)?.map { FHIRRecordType.valueOf(it) }

    //Date
    @TypeConverter
    fun dateToLong(date: Date?): Long? {
        // Stored as milliseconds since the epoch; toDate rebuilds an equal Date from that number.
        return date?.time
    }

    @TypeConverter
    fun toDate(time: Long?): Date? {
        return time?.let { Date(it) }
    }

    //ClientApplicationValidation
    @TypeConverter
    fun validationToString(validation: ClientApplicationValidation?): String? {
        // The JSON form is defined by ClientApplicationValidation itself, and fromJson must accept
        // it.
        return validation?.toJson()
    }

    @TypeConverter
    fun toValidation(validationString: String?): ClientApplicationValidation? {
        return validationString?.let { ClientApplicationValidation.fromJson(it) }
    }

    //PermissionScopes
    @TypeConverter
    fun permissionScopesToString(list: List<PermissionScope>?): String? =
        list?.let {
            // A fresh Moshi instance is built on every call; the parameterized type tells it the
            // element class that erasure hides.
            Moshi.Builder().build().adapter<List<PermissionScope>>(
                Types.newParameterizedType(List::class.java, PermissionScope::class.java)
            ).toJson(it)
        }

    @TypeConverter
    fun toPermissionScopes(json: String?): List<PermissionScope>? =
        json?.let {
            // Same adapter setup as the write side so both directions agree on the JSON shape.
            Moshi.Builder().build().adapter<List<PermissionScope>>(
                Types.newParameterizedType(List::class.java, PermissionScope::class.java)
            ).fromJson(it)
        }

    //DataSharingMode
    @TypeConverter
    fun sharingModeToString(mode: DataSharingMode?): String? = mode?.name
    /**
     * valueOf throws for an unknown name, the same as for record types.
     */
    @TypeConverter
    fun toSharingMode(name: String?): DataSharingMode? = name?.let { DataSharingMode.valueOf(it) }

    //ScopeRequest
    @TypeConverter
    fun scopeRequestToString(scopeRequest: ScopeRequest): String? =
        scopeRequest.toJson()
    /**
     * Null text yields null here, while the write side accepts only a non-null ScopeRequest.
     */
    @TypeConverter
    fun toScopeRequest(json: String?): ScopeRequest? =
        json?.let{ ScopeRequest.fromJson(it) }

    //ProviderCertPin
    @TypeConverter
    fun certPinsToString(list: List<ProviderCertPin>?): String? =
        list?.let {
            // Same Moshi list pattern as the permission scopes, with ProviderCertPin as the
            // element type.
            Moshi.Builder().build().adapter<List<ProviderCertPin>>(
                Types.newParameterizedType(List::class.java, ProviderCertPin::class.java)
            ).toJson(it)
        }

    @TypeConverter
    fun toCertPins(json: String?): List<ProviderCertPin>? =
        json?.let {
            Moshi.Builder().build().adapter<List<ProviderCertPin>>(
                Types.newParameterizedType(List::class.java, ProviderCertPin::class.java)
            ).fromJson(it)
        }

    //CHDIDKey
    @TypeConverter
    fun didKeyToString(key: CHDIDKey?): String? {
        // The key is passed to the adapter without a null check of its own, unlike the other write
        // converters.
        return Moshi.Builder().build().adapter(CHDIDKey::class.java).toJson(key)
    }
    @TypeConverter
    fun toDidKey(json: String?): CHDIDKey? {
        // Null text yields null without consulting Moshi.
        return json?.let{ Moshi.Builder().build().adapter(CHDIDKey::class.java).fromJson(it) }
    }

    //ResourceInsertionError
    @TypeConverter
    fun insertionErrorToString(e: ResourceInsertionError?): String? = when (e) {
        // These codes are what sits in the database, so existing numbers must not be reassigned;
        // the when expression must be exhaustive, so adding an enum constant forces a new code
        // here.
        ResourceInsertionError.UNKNOWN                       -> "0"
        ResourceInsertionError.PERMISSION_DENIED             -> "1"
        ResourceInsertionError.NO_ROOT_READ_GROUP            -> "2"
        ResourceInsertionError.RESOURCE_DATE_MISSING         -> "3"
        ResourceInsertionError.RESOURCE_UNSUPPORTED_RESOURCE_TYPE-> "4"

        null -> null
    }
    @TypeConverter
    fun toResourceInsertionError(code: String?): ResourceInsertionError? = when (code?.toIntOrNull()) {
        0 -> ResourceInsertionError.UNKNOWN
        1 -> ResourceInsertionError.PERMISSION_DENIED
        2 -> ResourceInsertionError.NO_ROOT_READ_GROUP
        3 -> ResourceInsertionError.RESOURCE_DATE_MISSING
        4 -> ResourceInsertionError.RESOURCE_UNSUPPORTED_RESOURCE_TYPE
        else -> null
    }

    //ValidationError
    @TypeConverter
    fun validationErrorToString(error: ValidationError?): String? = when (error) {
        // Codes 0 to 27 are fixed by hand and must match the read table below entry for entry.
        ValidationError.DATE_MISSING            -> "0"
        ValidationError.INCORRECT_TYPE          -> "1"
        ValidationError.ID_MISSING              -> "2"
        ValidationError.PATIENT_REF_MISSING     -> "3"
        ValidationError.MISSING_STATUS          -> "4"
        ValidationError.INVALID_STATUS          -> "5"
        ValidationError.MISSING_IDENTIFIER      -> "6"
        ValidationError.CONTAINS_INVALID_IDENTIFIER   -> "7"
        ValidationError.CONTAINS_INVALID_NAME         -> "8"
        ValidationError.MISSING_GENDER                -> "9"
        ValidationError.MISSING_DOB                   -> "10"
        ValidationError.MISSING_SUBSTANCE             -> "11"
        ValidationError.MISSING_CATEGORY              -> "12"
        ValidationError.INVALID_CATEGORY              -> "13"
        ValidationError.MISSING_CODE                  -> "14"
        ValidationError.INVALID_CODE                  -> "15"
        ValidationError.INVALID_VALUE                 -> "16"
        ValidationError.INVALID_DATA_ABSENT_REASON    -> "17"
        ValidationError.INVALID_VERIFICATION_STATUS   -> "18"
        ValidationError.INVALID_CLINICAL_STATUS       -> "19"
        ValidationError.MISSING_PERFORMER             -> "20"
        ValidationError.MISSING_WAS_NOT_GIVEN         -> "21"
        ValidationError.MISSING_REPORTED              -> "22"
        ValidationError.MISSING_PRESCRIBER            -> "23"
        ValidationError.MISSING_MEDICATION            -> "24"
        ValidationError.INVALID_REFERENCE             -> "25"
        ValidationError.INVALID_ID                    -> "26"
        ValidationError.MISSING_VALUE                 -> "27"
        null -> null
    }

    @TypeConverter
    fun toValidationError(code: String?): ValidationError? = when (code?.toIntOrNull()) {
        0  -> ValidationError.DATE_MISSING
        1  -> ValidationError.INCORRECT_TYPE
        2  -> ValidationError.ID_MISSING
        3  -> ValidationError.PATIENT_REF_MISSING
        4  -> ValidationError.MISSING_STATUS
        5  -> ValidationError.INVALID_STATUS
        6  -> ValidationError.MISSING_IDENTIFIER
        7  -> ValidationError.CONTAINS_INVALID_IDENTIFIER
        8  -> ValidationError.CONTAINS_INVALID_NAME
        9  -> ValidationError.MISSING_GENDER
        10 -> ValidationError.MISSING_DOB
        11 -> ValidationError.MISSING_SUBSTANCE
        12 -> ValidationError.MISSING_CATEGORY
        13 -> ValidationError.INVALID_CATEGORY
        14 -> ValidationError.MISSING_CODE
        15 -> ValidationError.INVALID_CODE
        16 -> ValidationError.INVALID_VALUE
        17 -> ValidationError.INVALID_DATA_ABSENT_REASON
        18 -> ValidationError.INVALID_VERIFICATION_STATUS
        19 -> ValidationError.INVALID_CLINICAL_STATUS
        20 -> ValidationError.MISSING_PERFORMER
        21 -> ValidationError.MISSING_WAS_NOT_GIVEN
        22 -> ValidationError.MISSING_REPORTED
        23 -> ValidationError.MISSING_PRESCRIBER
        24 -> ValidationError.MISSING_MEDICATION
        25 -> ValidationError.INVALID_REFERENCE
        26 -> ValidationError.INVALID_ID
        27 -> ValidationError.MISSING_VALUE
        else -> null
    }

    //Sets
    @TypeConverter
    fun insertionErrorSetToString(set: Set<ResourceInsertionError>?): String? =
        listToJson(set?.mapNotNull { insertionErrorToString(it) })

    /**
     * A set is stored as a JSON array of code strings, e.g. {DATE_MISSING, MISSING_DOB} becomes
     * ["0","10"] in the set's iteration order; mapNotNull drops nothing here, because every
     * non-null error has a code.
     */
    @TypeConverter
    fun validationErrorSetToString(set: Set<ValidationError>?): String? =
        listToJson(set?.mapNotNull { validationErrorToString(it) })

    /**
     * Unknown codes are dropped silently and duplicates collapse, e.g. ["1","9","1"] reads back as
     * {PERMISSION_DENIED}.
     */
    @TypeConverter
    fun toResourceInsertionErrorSet(json: String?): Set<ResourceInsertionError>? =
        Companion.toListOfStrings(json)?.mapNotNull { toResourceInsertionError(it) }?.toSet()

    /**
     * Same decoding as for insertion errors, so ["0","99"] reads back as {DATE_MISSING}.
     */
    @TypeConverter
    fun toValidationErrorSet(json: String?): Set<ValidationError>? =
        Companion.toListOfStrings(json)?.mapNotNull { toValidationError(it) }?.toSet()

    //Update Type
    @TypeConverter
    fun updateTypeToInteger(type: ReadDataGroupUpdateEvent.UpdateType?): Int? = when (type) {
        // This column holds an integer, not text: UPSERT is 0 and DELETE is 1.
        ReadDataGroupUpdateEvent.UpdateType.UPSERT -> 0
        ReadDataGroupUpdateEvent.UpdateType.DELETE -> 1
        null -> null
    }

    @TypeConverter
    fun toUpdateType(integer: Int?): ReadDataGroupUpdateEvent.UpdateType? = when (integer) {
        0 -> ReadDataGroupUpdateEvent.UpdateType.UPSERT
        1 -> ReadDataGroupUpdateEvent.UpdateType.DELETE
        else -> null
    }

    //Notification Type
    @TypeConverter
    fun notificationTypeToInteger(type: InterappNotificationType?): Int? {
        // Uses the code defined on InterappNotificationType, so that type owns the numbering.
        return type?.code
    }
    @TypeConverter
    fun toNotificationType(code: Int?): InterappNotificationType? {
        // The result for an unknown code depends on InterappNotificationType.fromCode.
        return code?.let { InterappNotificationType.fromCode(it) }
    }

    //Unreadable record reason, stored as a Java-serialized object
    @Throws(IOException::class, ClassNotFoundException::class)
    @TypeConverter
    fun toUnreadableReason(serializedReason: ByteArray?): EncryptedUnreadableFHIRRecord.Reason? =
        serializedReason?.let { bytes ->
            ByteArrayInputStream(bytes).use { bis ->
                ObjectInputStream(bis).use { ois ->
                    ois.readObject() as? EncryptedUnreadableFHIRRecord.Reason
                }
            }
        }


    //MHealthDataType, stored as its stableValue
    @TypeConverter
    fun mHealthDataTypeToInt(type: MHealthDataType?): Int? = type?.stableValue

    /**
     * Read back through fromStableValue, the partner of stableValue on the write side.
     */
    @TypeConverter
    fun toMHealthDataType(value: Int?): MHealthDataType? = value?.let { MHealthDataType.fromStableValue(it) }

    //CloudConnectionState, stored as its code
    @TypeConverter
    fun cloudConnectionStateToInteger(state: CloudConnectionState?): Int? = state?.getCode()

    /**
     * Read back through CloudConnectionState.fromCode, the partner of getCode on the write side.
     */
    @TypeConverter
    fun integerToCloudConnectionState(code: Int?): CloudConnectionState? = code?.let { CloudConnectionState.fromCode(it) }

}
