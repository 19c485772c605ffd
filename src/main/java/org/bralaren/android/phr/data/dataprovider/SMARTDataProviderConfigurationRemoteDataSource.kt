/*
 * Supplies a provider's OAuth authorize and token URIs, scopes, SMART capabilities and callback
 * URI. The OAuth URIs come from the provider's query provider, or from the server's SMART
 * configuration JSON fetched over HTTP when that fails or gives null. An optional URIFilter then
 * rewrites both URIs before they are returned.
 */
package org.bralaren.android.phr.data.dataprovider

import android.net.Uri
import app.http.HttpClient
import app.http.HttpClientImpl
import com.squareup.moshi.Moshi
import org.bralaren.android.phr.data.fhir.fetch.query.HAPIFHIRQueryProviderFactory
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class SMARTDataProviderConfigurationRemoteDataSource(
    private val oauthCallbackUri: String,
    private val queryProviderFactory: HAPIFHIRQueryProviderFactory,
    private val httpService: HttpClient = HttpClientImpl(),
    private val uriFilter: URIFilter? = null
) : SMARTDataProviderConfigurationDataSource {

    interface URIFilter {

        fun filter(uri: Uri): Uri

    }

    companion object {

        // Points "localhost" URIs at the host machine as seen from the Android emulator
        val emulatorURIFilter: URIFilter = object : URIFilter {
            override fun filter(uri: Uri): Uri {
                return uri.buildUpon()
                    .encodedAuthority(uri.authority?.replace("localhost", "10.0.2.2"))
                    .build()
            }
        }

    }

    override suspend fun getOAuthURIs(provider: DataProvider): SMARTDataProviderOAuthURIs {
        val queryProvider = queryProviderFactory.findQueryProvider(provider)
        // Fall back to the server's SMART configuration when the query provider can't supply the URIs
        val oauthURIs = (try {
            // The !! makes a null result throw, so the catch below also covers the case where the
            // query provider has no URIs.
            queryProvider.getOAuthUris(provider)!!
        } catch (ex: Throwable) {
            getOAuthURIsFromSMARTConfig(provider)
        })

        val filter = uriFilter
        return if (filter != null) {
            // Only the two URIs pass through the filter; both identifier fields are copied
            // unchanged.
            oauthURIs.copy(
                authorizeURI = filter.filter(oauthURIs.authorizeURI),
                tokenURI = filter.filter(oauthURIs.tokenURI)
            )
        } else {
            oauthURIs
        }
    }

    override suspend fun getScopes(provider: DataProvider): List<String> {
        val queryProvider = queryProviderFactory.findQueryProvider(provider)
        return queryProvider.getScopes(provider)
    }

    /**
     * The SMART configuration is fetched again on each call; nothing is cached here.
     */
    override suspend fun getCapabilities(dataProvider: DataProvider): List<String> =
        fetchSMARTConfig(dataProvider).capabilities

    private suspend fun getOAuthURIsFromSMARTConfig(provider: DataProvider): SMARTDataProviderOAuthURIs {
        val smartConfig = fetchSMARTConfig(provider)
        return SMARTDataProviderOAuthURIs(
            UUID.randomUUID().toString(),
            provider.identifier,
            normalizeUriScheme(smartConfig.authorizationEndpoint),
            normalizeUriScheme(smartConfig.tokenEndpoint)
        )
    }

    private suspend fun fetchSMARTConfig(provider: DataProvider): SMARTConfiguration {
        val url = provider.baseURI + "/.well-known/smart-configuration"
        // Passes the continuation to getAndParse, so the result is what that call returns or later
        // resumes the continuation with.
        return suspendCoroutineUninterceptedOrReturn<SMARTConfiguration> { continuation ->
            httpService.getAndParse(url, {
                // A body of JSON null makes !! throw.
                Moshi.Builder().build().adapter(SMARTConfiguration::class.java).fromJson(it)!!
            }, continuation)
        }
    }

    private fun normalizeUriScheme(value: String): Uri {
        val uri = Uri.parse(value)
        val uriBuilder = uri.buildUpon()
        uriBuilder.scheme(uri.scheme?.lowercase(Locale.US))
        return uriBuilder.build()
    }

    override fun getConfigurationUrl(provider: DataProvider): String {
        return oauthCallbackUri
    }

}
