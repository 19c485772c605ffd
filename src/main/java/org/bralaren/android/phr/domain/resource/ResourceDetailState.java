package org.bralaren.android.phr.domain.resource;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ResourceDetailState {

    public static final class Default extends ResourceDetailState {
        public static final Default INSTANCE = new Default();

        private Default() {
            super(null);
        }
    }

    private ResourceDetailState() {
    }

    /**
     * The g argument is ignored; Default passes null only to reach the private constructor.
     */
    public ResourceDetailState(DefaultConstructorMarker marker) {
        this();
    }
}
