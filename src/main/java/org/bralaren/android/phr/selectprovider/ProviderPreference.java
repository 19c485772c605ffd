package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Neither subclass overrides equals, so ProviderWithPreference comparisons rest on each INSTANCE
 * being the only one of its kind.
 */
public abstract class ProviderPreference {
    private ProviderPreference() {
    }

    public ProviderPreference(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class Preferred extends ProviderPreference {
        public static final Preferred INSTANCE = new Preferred();

        private Preferred() {
            super(null);
        }
    }

    public static final class Unspecified extends ProviderPreference {
        public static final Unspecified INSTANCE = new Unspecified();

        private Unspecified() {
            super(null);
        }
    }
}
