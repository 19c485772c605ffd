package org.bralaren.android.phr.data.log.providerauth

import org.bralaren.android.phr.data.dataprovider.DataProvider

/**
 * Wrapper class for Data Provider Authorization logs and provider.
 *
 * @property providerAuthLog the log of the data provider's authorization event
 * @property dataProvider information on the data provider
 */
data class ProviderAuthLogWithName(
        val providerAuthLog: ProviderAuthLog,
        val dataProvider: DataProvider)
