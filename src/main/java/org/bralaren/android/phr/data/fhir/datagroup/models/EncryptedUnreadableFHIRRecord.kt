/*
 * Room entity for an encrypted FHIR resource from a provider, plus the validation and insertion
 * errors recorded against it. The two stored error sets are the source of truth. Each time an
 * instance is built, they are condensed into the non-persisted unreadableReason, so callers can
 * branch on one value. The nested Reason hierarchy is a separate serializable type whose equality
 * is by field value.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import app.validation.ValidationError

import ca.uhn.fhir.context.FhirVersionEnum

import java.io.Serializable
import java.util.Date

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

/**
 * The identifier is the primary key, so it must be unique per row. Both error columns default to
 * the literal '[]' when an insert supplies no value.
 */
@Entity(tableName = "encrypted_unreadable_fhir_record_table")
data class EncryptedUnreadableFHIRRecord(
	@PrimaryKey
	@ColumnInfo(name = "identifier")
	val identifier: Identifier<EncryptedFHIRRRecord>,
	@ColumnInfo(name = "source_data_group_id")
	val sourceDataGroupId: Identifier<WriteDataGroup>,
	@ColumnInfo(name = "resource_id_from_provider")
	val resourceIdFromProvider: String?,
	@ColumnInfo(name = "provider_id")
	val providerId: Identifier<DataProvider>,
	@ColumnInfo(name = "user_id")
	val userId: Identifier<User>,
	@ColumnInfo(name = "fhir_version")
	val fhirVersion: FhirVersionEnum,
	@ColumnInfo(name = "fhir_resource_type_string")
	val fhirResourceTypeString: String,
	@ColumnInfo(name = "fetched_time")
	val fetchedTime: Date,

	@ColumnInfo(name = "encrypted_data")
	val encryptedData: ByteArray,

	@ColumnInfo(name = "digest")
	val digest: ByteArray,

	@ColumnInfo(name = "reason")
	val deprecated_reason: ByteArray,

	@ColumnInfo(name = "validation_errors", defaultValue = "'[]'")
	val validationErrors: Set<ValidationError>,

	@ColumnInfo(name = "insertion_errors", defaultValue = "'[]'")
	val insertionErrors: Set<ResourceInsertionError>,

	@ColumnInfo(name = "is_contained")
	val isContained: Boolean,
) {

	/**
	 * Room ignores this field, so it has no column and is recomputed from the error sets on every
	 * construction. Validation errors take precedence: if both sets are non-empty, the result is
	 * ValidationFailed and the insertion errors are not carried. If both are empty, the result is
	 * null.
	 */
	@Ignore
	val unreadableReason: UnreadableReason? = if (validationErrors.isNotEmpty()) {
		// toList copies the set into a list in the set's iteration order.
		UnreadableReason.ValidationFailed(validationErrors.toList())
	} else if (insertionErrors.isNotEmpty()) {
		UnreadableReason.InsertionFailed(insertionErrors.toList())
	} else {
		null
	}

	/**
	 * Being sealed, a when over UnreadableReason is exhaustive with just these two cases.
	 */
	sealed class UnreadableReason : Serializable {
		data class ValidationFailed(val validationErrors: List<ValidationError>) : UnreadableReason()
		data class InsertionFailed(val insertionErrors: List<ResourceInsertionError>) : UnreadableReason()
	}

	sealed class Reason : Serializable {
		/**
		 * Equality and hash use only validationErrors, so two instances are equal when both lists
		 * are equal or both are null.
		 */
		class ValidationFailed protected constructor() : Reason() {
			var validationErrors: List<ValidationError>? = null
				private set

			override fun equals(other: Any?): Boolean {
				if (this === other) return true
				return other is ValidationFailed && validationErrors == other.validationErrors
			}

			/**
			 * A null list hashes to 0, matching equals, which treats two nulls as equal.
			 */
			override fun hashCode(): Int = validationErrors?.hashCode() ?: 0

			override fun toString(): String = "ValidationFailed(validationErrors=$validationErrors)"
		}

		/**
		 * Same value-based equality as ValidationFailed, keyed on exception and relying on that
		 * exception's own equals.
		 */
		class InsertionFailed protected constructor() : Reason() {
			var exception: Exception? = null
				private set

			override fun equals(other: Any?): Boolean {
				if (this === other) return true
				return other is InsertionFailed && exception == other.exception
			}

			override fun hashCode(): Int = exception?.hashCode() ?: 0

			override fun toString(): String = "InsertionFailed(exception=$exception)"
		}
	}
}
