/*
 * Builds AppAuth AuthorizationService objects that take their HTTP connections from a connection
 * builder made for a given DataProvider, and that may only use browsers on an allow list. Both
 * create methods build the same configuration. createServiceForContext binds the service to the
 * caller's context. createService uses the application context saved at construction, which is
 * held only weakly, so it throws a NullPointerException once that context has been collected.
 */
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
    /**
     * A new connection builder is requested from this factory for the provider on every create
     * call; nothing is cached here.
     */
    private final OKHTTPConnectionBuilderFactory connectionFactory;
    /**
     * This is a weak reference to the application context, and only getContext reads it.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Browser matcher for the stock Android browser, used together with the built-in browser matchers.
     */
    private static final net.openid.appauth.browser.VersionedBrowserMatcher clientConfig = new net.openid.appauth.browser.VersionedBrowserMatcher(
            "com.android.browser",
            "UhbMtiAExFNPNceArXxYL07lKDceJ9QVHwVTMl3pzL5rNOxCM_X2QHA1gQU6v-owOXcnLReVhwTYm3cRKSpFaQ==",
            false,
            net.openid.appauth.browser.VersionRange.ANY_VERSION
    );

    public AuthorizationServiceFactory(Application application, OKHTTPConnectionBuilderFactory connectionBuilderFactory) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(application, "application");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(connectionBuilderFactory, "connectionBuilderFactory");
        this.connectionFactory = connectionBuilderFactory;

        // The application context is stored rather than the Application itself, so createService
        // binds services to the app-wide context.
        contextRef = new WeakReference<Context>(application.getApplicationContext());
    }

    /**
     * Returns the held context, or throws a NullPointerException through throwNpe when the
     * reference is empty; throw null is never reached because throwNpe always throws.
     */
    private Context getContext() {
        Context context = contextRef.get();
        if (context != null) {
            return context;
        }
        kotlin.jvm.internal.Intrinsics.throwNpe();
        throw null;
    }

    public final net.openid.appauth.AuthorizationService createServiceForContext(Context context, DataProvider provider) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(provider, "provider");
        net.openid.appauth.AppAuthConfiguration.Builder authConfigBuilder = new net.openid.appauth.AppAuthConfiguration.Builder();
        authConfigBuilder.setConnectionBuilder(this.connectionFactory.createConnectionBuilder(provider));
        // Only browsers matched by one of these five matchers may be used: Chrome and Firefox,
        // each as browser and as custom tab, plus clientConfig.
        authConfigBuilder.setBrowserMatcher(new net.openid.appauth.browser.BrowserAllowList(
                net.openid.appauth.browser.VersionedBrowserMatcher.CHROME_CUSTOM_TAB,
                net.openid.appauth.browser.VersionedBrowserMatcher.CHROME_BROWSER,
                net.openid.appauth.browser.VersionedBrowserMatcher.FIREFOX_BROWSER,
                net.openid.appauth.browser.VersionedBrowserMatcher.FIREFOX_CUSTOM_TAB,
                clientConfig
        ));
        net.openid.appauth.AppAuthConfiguration authConfig = authConfigBuilder.build();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(authConfig, "authConfigBuilder.build()");
        // The service is bound to the given context, for example an activity, and not to the
        // stored application context.
        return new net.openid.appauth.AuthorizationService(context, authConfig);
    }

    public final net.openid.appauth.AuthorizationService createService(DataProvider provider) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(provider, "provider");
        net.openid.appauth.AppAuthConfiguration.Builder authConfigBuilder = new net.openid.appauth.AppAuthConfiguration.Builder();
        authConfigBuilder.setConnectionBuilder(this.connectionFactory.createConnectionBuilder(provider));
        authConfigBuilder.setBrowserMatcher(new net.openid.appauth.browser.BrowserAllowList(
                net.openid.appauth.browser.VersionedBrowserMatcher.CHROME_CUSTOM_TAB,
                net.openid.appauth.browser.VersionedBrowserMatcher.CHROME_BROWSER,
                net.openid.appauth.browser.VersionedBrowserMatcher.FIREFOX_BROWSER,
                net.openid.appauth.browser.VersionedBrowserMatcher.FIREFOX_CUSTOM_TAB,
                clientConfig
        ));
        net.openid.appauth.AppAuthConfiguration authConfig = authConfigBuilder.build();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(authConfig, "authConfigBuilder.build()");
        // This call throws if the weakly held application context has been cleared.
        return new net.openid.appauth.AuthorizationService(getContext(), authConfig);
    }
}
