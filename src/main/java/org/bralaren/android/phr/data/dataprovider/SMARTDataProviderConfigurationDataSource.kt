package org.bralaren.android.phr.data.dataprovider

interface SMARTDataProviderConfigurationDataSource {
    /**
     * Only this lookup is synchronous. The OAuth URIs and scopes may suspend.
     */
    fun getConfigurationUrl(dataProvider: DataProvider): String
    suspend fun getOAuthURIs(dataProvider: DataProvider): SMARTDataProviderOAuthURIs?
    suspend fun getScopes(dataProvider: DataProvider): List<String>?
    /** The capabilities the server's SMART configuration declares, such as "health-cards". */
    suspend fun getCapabilities(dataProvider: DataProvider): List<String>
}
