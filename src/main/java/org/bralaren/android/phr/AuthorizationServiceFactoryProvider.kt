/*
 * Builds an AuthorizationServiceFactory on top of an OkHttp connection builder factory, using the
 * shared connection specs and a build-time host checking flag. The new instance is then passed to
 * the shared ServiceLocatorImpl before it is returned.
 */
package org.bralaren.android.phr

import android.app.Application
import org.bralaren.android.common.connection.OKHTTPConnectionSpecs
import org.bralaren.android.phr.data.dataprovider.connection.OKHTTPConnectionBuilderFactory
import org.bralaren.android.phr.util.AuthorizationServiceFactory

internal class AuthorizationServiceFactoryProvider(private val application: Application) : () -> AuthorizationServiceFactory {
    override operator fun invoke(): AuthorizationServiceFactory {
        return AuthorizationServiceFactory(
            application,
            OKHTTPConnectionBuilderFactory(
                OKHTTPConnectionSpecs.connectionSpecs(),
                BuildConfig.STRICT_PROVIDER_HOST_CHECKING_ENABLED
            )
        ).apply {
            // Because this runs inside apply, the object passed to setPhrUtils is the one the
            // caller receives, and each invoke builds and passes a new one.
            ServiceLocatorImpl.instance.setPhrUtils(this)
        }
    }
}
