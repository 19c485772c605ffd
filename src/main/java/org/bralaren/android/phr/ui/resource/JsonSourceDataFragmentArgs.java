package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;

import androidx.navigation.NavArgs;

/**
 * Typed navigation arguments for JsonSourceDataFragment: the source data text it shows.
 */
public final class JsonSourceDataFragmentArgs implements NavArgs {
    private final String sourceData;

    public JsonSourceDataFragmentArgs(String sourceData) {
        this.sourceData = sourceData;
    }

    /**
     * The argument is required and has no default. A missing key or a null string throws
     * IllegalArgumentException.
     */
    public static final JsonSourceDataFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(JsonSourceDataFragmentArgs.class.getClassLoader());
        String sourceData;
        if (bundle.containsKey("sourceData")) {
            sourceData = bundle.getString("sourceData");
            if (sourceData == null) {
                throw new IllegalArgumentException("Argument \"sourceData\" is marked as non-null but was passed a null value.");
            }
        } else {
            throw new IllegalArgumentException("Required argument \"sourceData\" is missing and does not have an android:defaultValue");
        }
        return new JsonSourceDataFragmentArgs(sourceData);
    }

    public final String getSourceData() {
        return sourceData;
    }
}
