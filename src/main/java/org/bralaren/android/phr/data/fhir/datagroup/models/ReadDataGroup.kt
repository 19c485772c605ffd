package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import com.google.crypto.tink.KeysetHandle
import com.squareup.moshi.JsonClass
import java.security.GeneralSecurityException
import java.util.Date
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupException
import org.bralaren.android.phr.data.user.User

/**
 * A group of records that can be read, together with the filters that select them.
 *
 * Authorization is granted via public keys.
 */
@Entity(
    tableName = "read_data_group_table"
)
data class ReadDataGroup(
    /**
     * the primary key
     */
    @PrimaryKey
    @ColumnInfo(name = "identifier") val identifier: Identifier<ReadDataGroup>,
    /**
     * Whether or not this read data group is a root one
     */
    @ColumnInfo(name = "is_root") val isRoot: Boolean,
    /**
     * The serialized public keyset associated with this read data group.
     */
    @ColumnInfo(name = "public_key") val publicKeysetHandleBytes: ByteArray,

    /**
     * The date this read data group was added
     */
    @ColumnInfo(name = "date_added") val dateAdded: Date,
    /**
     * The user this read data group is attached to
     */
    @ColumnInfo(name = "user_id") val userId: Identifier<User>,

    // filters

    /**
     * Filter fetched records by an updated time of before that saved in this field, null means no filter
     */
    @ColumnInfo(name = "fetched_before") val fetchedBeforeAllowed: Date?,
    /**
     * Filter fetched records by an updated time of after that saved in this field, null means no filter
     */
    @ColumnInfo(name = "fetched_after") val fetchedAfterAllowed: Date?,
    /**
     * Filter fetched records by an resource date before that saved in this field, null means no filter
     */
    @ColumnInfo(name = "record_date_before") val recordDateBeforeAllowed: Long?,
    /**
     * Filter fetched records by an resource date after that saved in this field, null means no filter
     */
    @ColumnInfo(name = "record_date_after") val recordDateAfterAllowed: Long?,
    /**
     * Filter fetched records by the data providers' identifiers we care about
     */
    @ColumnInfo(name = "provider_ids") val providerIds: List<Identifier<DataProvider>>?,
    /**
     * Filter fetched records by the records' identifiers we care about
     */
    @ColumnInfo(name = "record_ids") val recordIds: List<Identifier<EncryptedFHIRRRecord>>?,

    @ColumnInfo(name = "state") val state: State,

    /**
     * Whether or not this read data group has access to data that cannot be read
     */
    @ColumnInfo(name = "has_access_to_unreadable_data") val hasAccessToUnreadableData: Boolean,

    /**
     * The allowed scopes
     */
    @ColumnInfo(name = "allowed_scopes") val encAllowedScopes: String?,

    @ColumnInfo(name = "updated_at") val updatedAt: Date,

    @ColumnInfo(name = "record_types") val deprecatedRecordTypes: List<FHIRRecordType>?

) {

    @Ignore
    private var cachedPublicKeyset: KeysetHandle? = null

    /**
     * get the public keyset, parsed from [publicKeysetHandleBytes] when nothing is cached;
     * throws [DataGroupException.InvalidPublicKey] if the bytes are not a valid keyset
     */
    val publicKeyset: KeysetHandle
        get() = cachedPublicKeyset ?: try {
            // Parses the stored bytes on every read, because this getter never assigns
            // cachedPublicKeyset.
            CryptoHelpers.readKeysetHandleNoSecret(publicKeysetHandleBytes)
        } catch (e: GeneralSecurityException) {
            // The crypto error is wrapped as the cause, so callers only need to handle
            // DataGroupException.
            throw DataGroupException.InvalidPublicKey(e)
        }

    /**
     * The state of this read data group
     */
    @JsonClass(generateAdapter = false)
    @Keep
    enum class State {
        /**
         * Room stores these by name, so renaming a constant leaves existing rows that valueOf can
         * no longer parse.
         */
        pending, active, disabled;

        /**
         * Room type converters that store a State as its constant name; null maps to null in both
         * directions.
         */
        class Converter {
            /**
             * State.valueOf throws IllegalArgumentException for any stored name that does not
             * match a constant exactly.
             */
            @TypeConverter
            fun fromDatabase(state: String?): State? = state?.let{ State.valueOf(it) }

            @TypeConverter
            fun toDatabase(state: State?): String? = state?.name
        }
    }

    /**
     * Empty companion object so that extension functions can be declared on
     * ReadDataGroup.Companion.
     */
    companion object
}
