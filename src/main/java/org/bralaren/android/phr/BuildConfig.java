package org.bralaren.android.phr;

public final class BuildConfig {
  public static final boolean LOGGING_ENABLED = true;
  public static final boolean BLUE_BUTTON_UI_ENABLED = true;
  public static final boolean HEALTH_CARDS_ENABLED = true;
  public static final boolean SCREEN_PROTECTION_ENABLED = true;
  public static final boolean STRICT_PROVIDER_HOST_CHECKING_ENABLED = true;
  public static final boolean GATE_PROVIDER_LIST_BY_PROVIDER_ID = false;
}
