/*
 * Two-state onboarding result, Complete or Incomplete. Each state is a single INSTANCE with a
 * private constructor, so a status can be tested with instanceof or by comparing it against
 * INSTANCE.
 */
package org.bralaren.android.phr.onboarding;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class OnboardingStatus {

    public static final class Complete extends OnboardingStatus {
        public static final Complete INSTANCE = new Complete();

        private Complete() {
            super(null);
        }
    }

    public static final class Incomplete extends OnboardingStatus {
        public static final Incomplete INSTANCE = new Incomplete();

        private Incomplete() {
            super(null);
        }
    }

    private OnboardingStatus() {
    }

    public OnboardingStatus(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
