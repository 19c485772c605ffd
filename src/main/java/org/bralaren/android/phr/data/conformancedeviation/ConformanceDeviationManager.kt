package org.bralaren.android.phr.data.conformancedeviation

import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderOAuthURIs

/**
 * Per-provider switches for where the OAuth flow departs from the usual steps. Every answer
 * depends on the DataProvider passed in. The base answers describe a provider with no deviation;
 * a manager overrides only the switches it changes.
 */
abstract class ConformanceDeviationManager {

    interface Provider {
        fun createManager(): ConformanceDeviationManager
    }

    /**
     * Wraps the nullable aud so that a returned override can itself carry null.
     */
    data class AUDOverride(val aud: String?)

    open fun isPkceRequired(dataProvider: DataProvider): Boolean = true

    open fun isTokenRefreshSupported(dataProvider: DataProvider): Boolean = true

    open fun getRedirectUri(dataProvider: DataProvider): String? = null

    open fun getAudOverride(dataProvider: DataProvider): AUDOverride? = null

    open fun getOAuthUris(dataProvider: DataProvider): SMARTDataProviderOAuthURIs? = null

    open fun getAuthorizationEndpoint(dataProvider: DataProvider): String? = null

    open fun getTokenEndpoint(dataProvider: DataProvider): String? = null

    open fun getRegistrationEndpoint(dataProvider: DataProvider): String? = null

    open fun isIssuerValidationSkipped(dataProvider: DataProvider): Boolean = false

    open fun isScopeOverridden(dataProvider: DataProvider): Boolean = false

    open fun isLegacyAuth(dataProvider: DataProvider): Boolean = false

    open fun isCustomHeaderRequired(dataProvider: DataProvider): Boolean = false

    open fun requiresAuthCode(dataProvider: DataProvider): Boolean = false

    open fun allowsInsecureConnection(dataProvider: DataProvider): Boolean = false

    open fun getDeviationNote(dataProvider: DataProvider): String? = null

    open fun getClientId(dataProvider: DataProvider): String? = null

    /**
     * Accept header to send with FHIR requests instead of HAPI's default; null keeps the default.
     */
    open fun getAcceptHeader(dataProvider: DataProvider): String? = null

    open fun isExcludedFromSync(dataProvider: DataProvider): Boolean = false

    open fun isLegacyProvider(dataProvider: DataProvider): Boolean = false

    open fun isFhirProvider(dataProvider: DataProvider): Boolean = false

    open fun isDeviationPresent(dataProvider: DataProvider): Boolean = false

    open fun usesClientSecretPost(dataProvider: DataProvider): Boolean = false

    open fun isAuthorized(dataProvider: DataProvider): Boolean = false

    open fun getPrompt(dataProvider: DataProvider): String? = null

    open fun getResponseType(dataProvider: DataProvider): String? = null

    /**
     * Host whose certificate is trusted when the conformance statement is fetched by hand; null
     * fetches it through the normal client.
     */
    open fun getTrustedHostname(dataProvider: DataProvider): String? = null

    open fun getServerBaseOverride(dataProvider: DataProvider): String? = null

    open fun isPagingDisabled(dataProvider: DataProvider): Boolean = false

    open fun allowsMissingPatientResource(dataProvider: DataProvider): Boolean = false
}
