package org.bralaren.android.phr.selectprovider;

import android.content.Context;

import kotlin.a0.c.k;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.util.AuthorizationServiceFactory;

public final class AuthorizationServiceProvider {
    public AuthorizationServiceProvider(AuthorizationServiceFactory authorizationServiceFactory) {
        k.c(authorizationServiceFactory, "authorizationServiceFactory");
        this.authorizationServiceFactory = authorizationServiceFactory;
    }

    /**
     * Each call returns whatever the factory creates for this context and provider. Nothing is
     * cached here, so repeated calls may give separate services.
     */
    public final net.openid.appauth.h createAuthorizationService(Context context, DataProvider provider) {
        k.c(context, "context");
        k.c(provider, "provider");
        return authorizationServiceFactory.createServiceForContext(context, provider);
    }

    private final AuthorizationServiceFactory authorizationServiceFactory;
}
