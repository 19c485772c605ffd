/*
 * Creates AppAuth AuthorizationService instances for a given Android context and data provider by
 * delegating to AuthorizationServiceFactory.
 */
package org.bralaren.android.phr.selectprovider;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.util.AuthorizationServiceFactory;

public final class AuthorizationServiceProvider {
    public AuthorizationServiceProvider(AuthorizationServiceFactory authorizationServiceFactory) {
        Intrinsics.checkNotNullParameter(authorizationServiceFactory, "authorizationServiceFactory");
        this.authorizationServiceFactory = authorizationServiceFactory;
    }

    public final net.openid.appauth.AuthorizationService createAuthorizationService(Context context, DataProvider provider) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(provider, "provider");
        // Each call returns what the factory gives back. Nothing is cached here, so the caller
        // owns the service it receives.
        return authorizationServiceFactory.createServiceForContext(context, provider);
    }

    private final AuthorizationServiceFactory authorizationServiceFactory;
}
