/*
 * Room entity for one provider authorization attempt by a user. The secondary constructor fills
 * the primary key with a random UUID. The init block checks statusString whenever an instance is
 * built. Only "success" and "failure" pass, and "failure" also needs a non-null failureMessage;
 * anything else throws LogStatus.UnkownStatusException. isSuccess tests the same "success" literal
 * that the local data source uses in its queries.
 */
package org.bralaren.android.phr.data.log.providerauth

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import java.util.UUID
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.log.LogStatus
import org.bralaren.android.phr.data.user.User

@Entity(tableName = "provider_auth_log")
data class ProviderAuthLog constructor(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: String,

    @ColumnInfo(name = "provider_id")
    val providerId: Identifier<DataProvider>,

    @ColumnInfo(name = "user_id", index = true)
    val userId: Identifier<User>,

    @ColumnInfo(name = "auth_status", index = true)
    val authStatus: DataProviderAuthStatus,

    @ColumnInfo(name = "status_string")
    val statusString: String,

    @ColumnInfo(name = "create_date")
    val createDate: Date,

    @ColumnInfo(name = "failure_message")
    val failureMessage: String?,
) {

    /**
     * Maps errorMessage to failureMessage and draws a new UUID on each call, so two logs with
     * identical fields still get different identifiers.
     */
    constructor(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        createDate: Date,
        authStatus: DataProviderAuthStatus,
        statusString: String,
        errorMessage: String?,
    ) : this(
        identifier = UUID.randomUUID().toString(),
        providerId = providerId,
        userId = userId,
        authStatus = authStatus,
        statusString = statusString,
        createDate = createDate,
        failureMessage = errorMessage,
    )

    /**
     * Exact, case-sensitive comparison; any value other than "success" or "failure" is already
     * rejected by init.
     */
    fun isSuccess(): Boolean = statusString == "success"

    // Rejects unknown status strings and failures without a message at construction time
    init {
        // For example, "failure" with a null failureMessage throws, "success" with a null message
        // is accepted, and "pending" throws whatever the message.
        val status: LogStatus<Identifier<DataProvider>> = when (statusString) {
            "failure" -> LogStatus.Failure(
                failureMessage ?: throw LogStatus.UnkownStatusException(
                    "Failure status must have an exception"
                )
            )

            "success" -> LogStatus.Success(listOf(providerId))
            else -> throw LogStatus.UnkownStatusException("Unknown status")
        }
    }
}
