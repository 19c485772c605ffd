/*
 * Builds the AppAuth authorization request used to sign in to a SMART data provider. The
 * repository supplies the provider's authorize, token and callback URIs. The optional deviation
 * manager can then change the response type, prompt, audience and code verifier. With no manager,
 * the request uses response type "code", sends no prompt, sends the provider's baseURI as "aud"
 * and keeps the builder's code verifier.
 */
package org.bralaren.android.phr.selectprovider

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationServiceConfiguration
import org.bralaren.android.phr.data.conformancedeviation.ConformanceDeviationManager
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository

/**
 * Maps an audience value to the one sent with the authorization request.
 */
fun interface AudienceResolver {
    fun resolve(originalAudience: String): String
}

class CreateSmartAuthRequestUseCase(
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val conformanceDeviationManager: ConformanceDeviationManager?,
    private val audienceResolver: AudienceResolver?
) {
    /**
     * Throws IllegalStateException when the repository has no OAuth URIs for the provider. This
     * check runs on the caller's dispatcher, before the switch to Dispatchers.Default.
     */
    suspend fun createAuthorizationRequest(provider: DataProvider): AuthorizationRequest {
        val oauthURIs = dataProviderRepository.getOAuthURIs(provider)
            ?: throw IllegalStateException("No OAuth URIs for provider ${provider.identifier}")
        return withContext(Dispatchers.Default){
            val config = AuthorizationServiceConfiguration(
                oauthURIs.authorizeURI,
                oauthURIs.tokenURI
            )
            val requestBuilder = AuthorizationRequest.Builder(
                config,
                provider.clientId,
                resolveResponseType(provider),
                Uri.parse(
                    dataProviderRepository
                        .getOAuthCallbackUri(provider)
                )
            )
                .setScope(provider.scope)
            // Prompt override, when the provider has one.
            resolvePrompt(provider)?.let { requestBuilder.setPrompt(it) }
            // Audience override as an additional "aud" parameter, passed through the
            // resolver when one is set.
            resolveAudience(provider)?.let { override ->
                val resolvedAudience = audienceResolver?.resolve(override) ?: override
                // Only "aud" is put into the additional parameters here. The resolver sees the
                // chosen audience, and its return value is what gets sent.
                requestBuilder.setAdditionalParameters(mapOf("aud" to resolvedAudience))
            }
            // Providers with a conformance deviation get this builder value cleared.
            if (checkDeviation(provider)) {
                // AppAuth's builder generates a code verifier by default. Clearing it builds the
                // request without a PKCE code challenge.
                requestBuilder.setCodeVerifier(null)
            }
            requestBuilder.build()
        }
    }

    /**
     * A missing manager counts as no deviation.
     */
    private fun checkDeviation(provider: DataProvider): Boolean =
        conformanceDeviationManager?.isDeviationPresent(provider) ?: false

    /**
     * An audience override from the manager wins; otherwise the provider's baseURI is used. A null
     * result means no "aud" parameter is added.
     */
    private fun resolveAudience(provider: DataProvider): String? {
        val override = conformanceDeviationManager?.getAudOverride(provider)
        return if (override == null) provider.baseURI else override.aud
    }

    private fun resolvePrompt(provider: DataProvider): String? =
        conformanceDeviationManager?.getPrompt(provider)

    /**
     * Falls back to "code" when there is no manager or it returns null.
     */
    private fun resolveResponseType(provider: DataProvider): String =
        conformanceDeviationManager?.getResponseType(provider) ?: "code"
}
