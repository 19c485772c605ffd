package org.bralaren.android.phr.data.dataprovider.connection

import android.net.Uri
import ca.uhn.fhir.context.FhirVersionEnum
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.SSLPeerUnverifiedException
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import okhttp3.Request
import org.bralaren.android.common.connection.OKHTTPConnectionSpecs
import org.bralaren.android.common.supportserviceclients.appattestationservice.ProviderCertPin
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.provider.FhirServer
import stubs.provider.SmartAuthServer

/** A provider's pinned connections, as AuthorizationServiceFactoryProvider builds them, against the FHIR stand-in's TLS. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProviderPinningTest {
    /**
     * As a property initializer this runs once per test instance, and JUnit makes a new instance
     * for each test.
     */
    private val fhir = FhirServer.start(FhirVersionEnum.R4, SmartAuthServer.start())
    private val metadata = fhir.baseUrl() + "/metadata"

    /**
     * Only the pins and the URL vary; a refused connection shows up as a thrown exception, not as
     * a status.
     */
    private fun status(pins: List<ProviderCertPin>, url: String = metadata): Int {
        val provider = DataProvider(
            identifier = Identifier.createRandom(), name = "Pinned", description = null, logoUri = null,
            clientId = "client", baseURI = fhir.baseUrl(), scope = "launch", providerTypeString = "SS4",
            privacyPolicyUri = null, consentMessage = null, disclaimerTitle = null, disclaimerText = null,
            createdDate = Date(), modifiedDate = Date(), isVisible = true, isAuthenticationAllowed = true,
            isDeactivated = false, isClearData = false, invalidateBeforeDate = null, clearDataBeforeDate = null,
            isEnforceCertPinning = true, certPins = pins, isPublicClient = true,
            minActiveAllowedRefreshIntervalSeconds = 0, minPassiveAllowedRefreshIntervalSeconds = 0
        )
        return OKHTTPConnectionBuilderFactory(OKHTTPConnectionSpecs.connectionSpecs(), BuildConfig.STRICT_PROVIDER_HOST_CHECKING_ENABLED)
            .createConnectionBuilder(provider).openConnection(Uri.parse(url)).responseCode
    }

    /**
     * generateSequence walks the failure and its causes, so the expected type may be wrapped. If
     * nothing was thrown, the sequence is empty and the assertion fails with the message "null".
     */
    private inline fun <reified T : Throwable> assertRefused(block: () -> Unit) {
        val failure = runCatching(block).exceptionOrNull()
        assertTrue("$failure", generateSequence(failure) { it.cause }.any { it is T })
    }

    @Test
    fun pinnedConnectionsRefuseOtherCertificatesAndHosts() {
        // A client without pinning reads the certificate the server presents, and
        // CertificatePinner.pin turns it into the pin string the provider carries.
        val certificate = OkHttpClient().newCall(Request.Builder().url(metadata).build()).execute()
            .use { it.handshake!!.peerCertificates[0] as X509Certificate }
        val pinned = listOf(ProviderCertPin("127.0.0.1", CertificatePinner.pin(certificate)))
        assertEquals(200, status(pinned))

        assertRefused<SSLPeerUnverifiedException> { status(listOf(ProviderCertPin("127.0.0.1", "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="))) }
        // This uses the same certificate and pin, but localhost has no entry among the pinned
        // hosts, so the allowed-hosts interceptor is expected to throw.
        assertRefused<OKHTTPAllowedHostsInterceptor.HostNotFoundException> { status(pinned, metadata.replace("127.0.0.1", "localhost")) }
    }
}
