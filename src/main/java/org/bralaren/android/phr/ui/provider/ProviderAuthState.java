/*
 * Represents the onboarding situation of provider auth as one of two subtypes. One subtype wraps a
 * non-null OnboardingAction. The other is a single shared instance that stands for no onboarding.
 */
package org.bralaren.android.phr.ui.provider;

import org.bralaren.android.phr.onboarding.OnboardingAction;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ProviderAuthState {
  private ProviderAuthState() {
  }

  public ProviderAuthState(DefaultConstructorMarker marker) {
    this();
  }

  public static final class OnboardingTypeState extends ProviderAuthState {
    private final OnboardingAction onboardingType;

    public final OnboardingAction getOnboardingType() {
      return this.onboardingType;
    }

    /**
     * A null onboarding type fails the check, so getOnboardingType never returns null.
     */
    public OnboardingTypeState(OnboardingAction onboardingType) {
      super();
      Intrinsics.checkNotNullParameter(onboardingType, "onboardingType");
      this.onboardingType = onboardingType;
    }
  }

  public static final class NoOnboardingState extends ProviderAuthState {
    /**
     * Created once in the static initializer; the class has no equals override, so checks against
     * it rely on identity.
     */
    public static final NoOnboardingState instance;

    static {
      NoOnboardingState state = new NoOnboardingState();
      instance = state;
    }

    private NoOnboardingState() {
      super();
    }
  }
}
