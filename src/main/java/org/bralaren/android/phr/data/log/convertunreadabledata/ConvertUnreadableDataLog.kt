/*
 * Stores the outcome of converting a user's unreadable records as a Room row keyed by a random
 * identifier. The secondary constructor splits a ConvertUnreadableDataLogStatus into columns. A
 * success's conversion pairs become two parallel identifier lists, plus a list of records left
 * unconverted, and a failure becomes a message. The init block runs for every instance, including
 * rows Room loads. It rebuilds the status, so a row whose status text and columns disagree cannot
 * be created.
 */
package org.bralaren.android.phr.data.log.convertunreadabledata

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

@Entity(tableName = "convert_unreadable_data_log")
data class ConvertUnreadableDataLog(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: String,
    @ColumnInfo(name = "user_id")
    val userId: Identifier<User>,
    @ColumnInfo(name = "conversion_time")
    val conversionTime: Date,
    @ColumnInfo(name = "status")
    val statusString: String,
    @ColumnInfo(name = "converted_unreadable_record_identifiers")
    val convertedUnreadableRecordIdentifiers: List<Identifier<EncryptedFHIRRRecord>>?,
    @ColumnInfo(name = "converted_record_identifiers")
    val convertedRecordIdentifiers: List<Identifier<EncryptedFHIRRRecord>>?,
    @ColumnInfo(name = "unconverted_record_identifiers")
    val unconvertedRecordIdentifiers: List<Identifier<EncryptedFHIRRRecord>>?,
    @ColumnInfo(name = "failure_message")
    val failureMessage: String?
) {
    /**
     * For "success" all three lists must be non-null. The zip rebuilds the pairs by position:
     * converted-unreadable [a, b] and converted [x, y] become (a, x) and (b, y), and any surplus
     * entries in the longer list are dropped.
     */
    init {
        // Rejects a status string that does not fit the stored fields
        val status: ConvertUnreadableDataLogStatus = when (statusString) {
            "failure" -> ConvertUnreadableDataLogStatus.Failure(
                failureMessage
                    ?: throw ConvertUnreadableDataLogStatus.UnkownStatusException("Failure status must have an exception")
            )

            "success" -> ConvertUnreadableDataLogStatus.Success(
                (convertedUnreadableRecordIdentifiers
                    ?: throw ConvertUnreadableDataLogStatus.UnkownStatusException("Success status must have a list of converted unreadable identifiers")) zip
                        (convertedRecordIdentifiers
                            ?: throw ConvertUnreadableDataLogStatus.UnkownStatusException("Success status must have a list of readable identifiers")),
                (unconvertedRecordIdentifiers
                    ?: throw ConvertUnreadableDataLogStatus.UnkownStatusException("Success status must have a list of unreadable identifiers"))
            )

            else -> throw ConvertUnreadableDataLogStatus.UnkownStatusException("Unknown status")
        }
    }

    /**
     * On success both parallel lists are mapped from the same conversions, so they always have
     * equal length. On failure the three lists stay null and only the message is set.
     */
    constructor(
        userId: Identifier<User>,
        conversionTime: Date,
        status: ConvertUnreadableDataLogStatus
    ) : this(
        //identifier
        UUID.randomUUID().toString(),
        //user_id
        userId,
        //conversionTime
        conversionTime,
        //statusString
        status.statusString,
        //convertedUnreadableRecordIDs
        (status as? ConvertUnreadableDataLogStatus.Success)?.conversions?.map { it.first },
        //convertedReadableRecordIDs
        (status as? ConvertUnreadableDataLogStatus.Success)?.conversions?.map { it.second },
        //unconvertedIDs
        (status as? ConvertUnreadableDataLogStatus.Success)?.unconvertedRecordIdentifiers,
        //FailureMessage
        (status as? ConvertUnreadableDataLogStatus.Failure)?.message
    )
}
