package org.bralaren.android.phr.data.conformancedeviation

import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderOAuthURIs

/**
 * Per-provider switches for where the OAuth flow departs from the usual steps. Every answer
 * depends on the DataProvider passed in.
 */
interface ConformanceDeviationManager {

    interface Provider {

    }

    /**
     * Wraps the nullable aud so that a returned override can itself carry null.
     */
    data class AUDOverride(val aud: String?)

    fun isPkceRequired(dataProvider: DataProvider): Boolean

    fun isTokenRefreshSupported(dataProvider: DataProvider): Boolean

    fun getRedirectUri(dataProvider: DataProvider): String

    fun getAudOverride(dataProvider: DataProvider): AUDOverride

    fun getOAuthUris(dataProvider: DataProvider): SMARTDataProviderOAuthURIs

    fun getAuthorizationEndpoint(dataProvider: DataProvider): String

    fun getTokenEndpoint(dataProvider: DataProvider): String

    fun getRegistrationEndpoint(dataProvider: DataProvider): String

    fun isIssuerValidationSkipped(dataProvider: DataProvider): Boolean

    fun isScopeOverridden(dataProvider: DataProvider): Boolean

    fun isLegacyAuth(dataProvider: DataProvider): Boolean

    fun isCustomHeaderRequired(dataProvider: DataProvider): Boolean
}
