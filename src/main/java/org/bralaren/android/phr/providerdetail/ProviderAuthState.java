package org.bralaren.android.phr.providerdetail;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ProviderAuthState {

    public static final class Default extends ProviderAuthState {
        public static final Default INSTANCE = new Default();

        private Default() {
            super(null);
        }
    }

    private ProviderAuthState() {
    }

    /**
     * The g argument is ignored; Default passes null only to reach the private constructor.
     */
    public ProviderAuthState(DefaultConstructorMarker marker) {
        this();
    }
}
