/*
 * Closed set of actions fed into the onboarding flow: starting it, picking an app by its string
 * id, or picking a data provider by its typed Identifier. The subclasses are nested here so they
 * can reach the private base constructor through the marker overload. Start carries no data and is
 * reached through its INSTANCE singleton.
 */
package org.bralaren.android.phr.onboarding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;

public abstract class OnboardingAction {

    public static final class AppSelected extends OnboardingAction {
        private final String appId;

        /**
         * AppSelected and ProviderSelected do not override equals, so two actions built with the
         * same id are still unequal objects.
         */
        public AppSelected(String appId) {
            super(null);
            Intrinsics.checkNotNullParameter(appId, "appId");
            this.appId = appId;
        }

        public final String getAppId() {
            return this.appId;
        }
    }

    public static final class ProviderSelected extends OnboardingAction {
        private final Identifier<DataProvider> providerId;

        public ProviderSelected(Identifier<DataProvider> providerId) {
            super(null);
            Intrinsics.checkNotNullParameter(providerId, "providerId");
            this.providerId = providerId;
        }

        public final Identifier<DataProvider> getProviderId() {
            return this.providerId;
        }
    }

    public static final class Start extends OnboardingAction {
        /**
         * The constructor is private, so this is the only Start that exists.
         */
        public static final Start INSTANCE = new Start();

        private Start() {
            super(null);
        }
    }

    private OnboardingAction() {
    }

    public OnboardingAction(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
