package org.bralaren.android.common;

public final class BuildConfig {
}
