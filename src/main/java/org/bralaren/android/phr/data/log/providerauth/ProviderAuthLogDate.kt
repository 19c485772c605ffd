package org.bralaren.android.phr.data.log.providerauth

import java.util.Date
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus

/**
 * Model class for Data Provider Authorization status and date.
 *
 * @property authStatus status of the data provider's authorization activity.
 * @property createDate date of the auth event
 */
data class ProviderAuthLogDate constructor(
        val authStatus: DataProviderAuthStatus,
        val createDate: Date)
