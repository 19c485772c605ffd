package org.bralaren.android.phr.util;

import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.connection.OKHTTPConnectionBuilderFactory;

/**
 * Creates AppAuth authorization services that use the connection builder of a given data provider.
 */
public final class AuthorizationServiceFactory {
    private final OKHTTPConnectionBuilderFactory connectionFactory;
    /**
     * Held weakly so this factory does not keep the context alive; createService cannot work once
     * the reference has been cleared.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Browser matcher for the stock Android browser, used together with the built-in browser matchers.
     */
    private static final net.openid.appauth.y.l clientConfig = new net.openid.appauth.y.l(
            "com.android.browser",
            "UhbMtiAExFNPNceArXxYL07lKDceJ9QVHwVTMl3pzL5rNOxCM_X2QHA1gQU6v-owOXcnLReVhwTYm3cRKSpFaQ==",
            false,
            net.openid.appauth.y.k.c
    );

    public AuthorizationServiceFactory(Application application, OKHTTPConnectionBuilderFactory connectionBuilderFactory) {
        kotlin.a0.c.k.c(application, "application");
        kotlin.a0.c.k.c(connectionBuilderFactory, "connectionBuilderFactory");
        this.connectionFactory = connectionBuilderFactory;

        // The application context is stored rather than the passed object, so a shorter-lived
        // context is never kept here.
        contextRef = new WeakReference<Context>(application.getApplicationContext());
    }

    /**
     * Never returns null: if the reference has been cleared, the method does not return normally,
     * and at the latest `throw null` raises a NullPointerException.
     */
    private Context getContext() {
        Object obj = contextRef.get();
        if (obj != null) {
            return (Context) obj;
        }
        kotlin.a0.c.k.g();
        throw null;
    }

    /**
     * Builds the same configuration as createService, and only the context given to the service
     * differs; a change to one method must be made in both.
     */
    public final net.openid.appauth.h createServiceForContext(Context context, DataProvider provider) {
        kotlin.a0.c.k.c(context, "context");
        kotlin.a0.c.k.c(provider, "provider");
        net.openid.appauth.b.b_2 authConfigBuilder = new net.openid.appauth.b.b_2();
        // A connection builder is created per call, so each service is tied to the provider it was
        // built for.
        authConfigBuilder.c(this.connectionFactory.createConnectionBuilder(provider));
        authConfigBuilder.b(new net.openid.appauth.y.e(
                net.openid.appauth.y.l.e,
                net.openid.appauth.y.l.f_3,
                net.openid.appauth.y.l.h_3,
                net.openid.appauth.y.l.g_3,
                clientConfig
        ));
        net.openid.appauth.b authConfig = authConfigBuilder.a();
        kotlin.a0.c.k.b(authConfig, "authConfigBuilder.build()");
        return new net.openid.appauth.h(context, authConfig);
    }

    /**
     * Uses the application context held by this factory instead of a caller's context.
     */
    public final net.openid.appauth.h createService(DataProvider provider) {
        kotlin.a0.c.k.c(provider, "provider");
        net.openid.appauth.b.b_2 authConfigBuilder = new net.openid.appauth.b.b_2();
        authConfigBuilder.c(this.connectionFactory.createConnectionBuilder(provider));
        authConfigBuilder.b(new net.openid.appauth.y.e(
                net.openid.appauth.y.l.e,
                net.openid.appauth.y.l.f_3,
                net.openid.appauth.y.l.h_3,
                net.openid.appauth.y.l.g_3,
                clientConfig
        ));
        net.openid.appauth.b authConfig = authConfigBuilder.a();
        kotlin.a0.c.k.b(authConfig, "authConfigBuilder.build()");
        return new net.openid.appauth.h(getContext(), authConfig);
    }
}
