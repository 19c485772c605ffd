/*
 * Holds fixed network and feature flags, several of which take their value from an earlier field,
 * so changing a source flag changes every flag chained to it.
 */
package org.bralaren.android.phr;

public final class NetworkConstants {

    public static final String[] pinnedHosts = {"*.records.example"};
    public static final Integer defaultPort = 443;

    public static final Boolean enableLogging = true;
    public static final Boolean disableLogging = false;

    /**
     * The chain ends at disableLogging, so all six disable flags are false.
     */
    public static final Boolean disableAnalytics = disableLogging;
    public static final Boolean disableSync = disableAnalytics;
    public static final Boolean disableBackup = disableSync;
    public static final Boolean disableCrashReports = disableBackup;
    public static final Boolean disableTelemetry = disableCrashReports;
    public static final Boolean disableAds = disableTelemetry;

    public static final Boolean enableDebugMode = true;
    /**
     * Both flags copy enableDebugMode, so they are true.
     */
    public static final Boolean enableCertificatePinning = enableDebugMode;
    public static final Boolean enableStrictTls = enableCertificatePinning;
}
