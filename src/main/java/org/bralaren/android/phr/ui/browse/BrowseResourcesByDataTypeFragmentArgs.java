/*
 * Holds the two navigation arguments of the browse-by-data-type screen, a DataTypeViewType and a
 * title, and rebuilds them from a Bundle. The static fromBundle hands off to the Companion. The
 * Companion requires both the "data_type" and "title" keys to be present and non-null, and throws
 * IllegalArgumentException otherwise. equals, hashCode and toString all use both fields, so two
 * instances with the same values compare equal.
 */
package org.bralaren.android.phr.ui.browse;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class BrowseResourcesByDataTypeFragmentArgs implements NavArgs {
    public static final Companion Companion = new Companion();
    private final DataTypeViewType dataType;
    private final String title;

    public final DataTypeViewType getDataType() {
        return this.dataType;
    }

    public BrowseResourcesByDataTypeFragmentArgs(DataTypeViewType dataType, String title) {
        super();
        this.dataType = dataType;
        this.title = title;
    }

    /**
     * Static entry point, so callers can write
     * BrowseResourcesByDataTypeFragmentArgs.fromBundle(bundle); all the checks live in
     * Companion.fromBundle.
     */
    public static final BrowseResourcesByDataTypeFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof BrowseResourcesByDataTypeFragmentArgs) {
                BrowseResourcesByDataTypeFragmentArgs otherArgs = (BrowseResourcesByDataTypeFragmentArgs)other;
                if (Intrinsics.areEqual(this.dataType, otherArgs.dataType) && Intrinsics.areEqual(this.title, otherArgs.title)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        DataTypeViewType type = this.dataType;
        int typeHash = type != null ? type.hashCode() : 0;
        String text = this.title;
        int titleHash = text != null ? text.hashCode() : 0;
        // Combines the two hashes as typeHash * 31 + titleHash, and a null field counts as 0; for
        // example, hashes 2 and 5 give 2 * 31 + 5 = 67, which stays consistent with equals over
        // the same two fields.
        return typeHash * 31 + titleHash;
    }

    public String toString() {
        return "BrowseResourcesByDataTypeFragmentArgs(dataType=" + this.dataType + ", title=" + this.title + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public final BrowseResourcesByDataTypeFragmentArgs fromBundle(Bundle bundle) {
            // The class loader is set before reading so that bundle.get can unmarshal the
            // DataTypeViewType value, which is an app class.
            bundle.setClassLoader(BrowseResourcesByDataTypeFragmentArgs.class.getClassLoader());
            if (!bundle.containsKey("data_type")) {
                throw new IllegalArgumentException("Required argument \"data_type\" is missing and does not have an android:defaultValue");
            } else {
                DataTypeViewType dataType;
                // This tests the class itself, so the result is the same on every call; if
                // DataTypeViewType were neither Parcelable nor Serializable, every bundle holding
                // data_type would end in UnsupportedOperationException.
                if (Parcelable.class.isAssignableFrom(DataTypeViewType.class) || Serializable.class.isAssignableFrom(DataTypeViewType.class)) {
                    dataType = (DataTypeViewType)bundle.get("data_type");
                    if (dataType == null) {
                        throw new IllegalArgumentException("Argument \"data_type\" is marked as non-null but was passed a null value.");
                    }
                } else {
                    Class typeClass = DataTypeViewType.class;
                    String typeName = String.valueOf(typeClass.getName());
                    throw new UnsupportedOperationException(typeName + " must implement Parcelable or Serializable or must be an Enum.");
                }

                // Title is checked only after data_type, so a bundle missing both keys reports
                // data_type.
                if (!bundle.containsKey("title")) {
                    throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
                } else {
                    String title = bundle.getString("title");
                    if (title == null) {
                        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
                    } else {
                        return new BrowseResourcesByDataTypeFragmentArgs(dataType, title);
                    }
                }
            }
        }
    }
}
