package org.bralaren.android.phr.browse;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Idle is the only state defined. It is one shared instance, compared by identity.
 */
public abstract class DataTypesState {

    public static final class Idle extends DataTypesState {
        public static final Idle instance;

        private Idle() {
            super(null);
        }

        static {
            instance = new Idle();
        }
    }

    private DataTypesState() {
    }

    public DataTypesState(DefaultConstructorMarker marker) {
        this();
    }
}
