/*
 * Holds the two string arguments, scopeJson and title, read from a navigation Bundle and validated
 * on the way in. The static fromBundle forwards to one shared factory. The factory reads each key
 * in turn and throws on a missing key or a null value. The result is immutable, with field-wise
 * equality and hashing.
 */
package org.bralaren.android.phr.ui.authorization.fragments;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ScopingByCodesDetailFragmentArgs implements NavArgs {
    /**
     * Created once when the class loads; the static fromBundle always goes through it.
     */
    public static final Factory factory = new Factory((DefaultConstructorMarker)null);
    private final String scopeJson;
    private final String title;

    /**
     * Either returns a complete object or throws IllegalArgumentException; no partial result is
     * possible.
     */
    public static final ScopingByCodesDetailFragmentArgs fromBundle(Bundle bundle) {
        return factory.fromBundle(bundle);
    }

    public final String getScopeJson() {
        return this.scopeJson;
    }

    public final String getTitle() {
        return this.title;
    }

    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof ScopingByCodesDetailFragmentArgs) {
                ScopingByCodesDetailFragmentArgs that = (ScopingByCodesDetailFragmentArgs)other;
                if(Intrinsics.areEqual(this.scopeJson, that.scopeJson) && Intrinsics.areEqual(this.title, that.title)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Computes scopeJson hash * 31 + title hash; with hashes 2 and 5 that is 67.
     */
    public int hashCode() {
        String value = this.scopeJson;
        int lastHash = 0;
        int result = (value != null?value.hashCode():0) * 31;
        value = this.title;
        if(value != null) {
            lastHash = value.hashCode();
        }

        return result + lastHash;
    }

    public String toString() {
        return "ScopingByCodesDetailFragmentArgs(scopeJson=" + this.scopeJson + ", title=" + this.title + ")";
    }

    /**
     * Direct construction skips the Bundle checks but still rejects a null for either string.
     */
    public ScopingByCodesDetailFragmentArgs(String scopeJson, String title) {
        Intrinsics.checkParameterIsNotNull(scopeJson, "scopeJson");
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.scopeJson = scopeJson;
        this.title = title;
    }

    public static final class Factory {
        private Factory() {
        }

        // The marker argument is unused; it only tells this constructor apart.
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final ScopingByCodesDetailFragmentArgs fromBundle(Bundle bundle) {
            Intrinsics.checkParameterIsNotNull(bundle, "bundle");
            // Sets the class loader before any read, so stored values can be restored with this
            // app's classes.
            bundle.setClassLoader(ScopingByCodesDetailFragmentArgs.class.getClassLoader());
            // containsKey tells an absent key apart from a key mapped to null, and each case gets
            // its own message. A bundle holding only title fails on the missing scopeJson before
            // title is examined.
            if(!bundle.containsKey("scopeJson")) {
                throw new IllegalArgumentException("Required argument \"scopeJson\" is missing and does not have an android:defaultValue");
            } else {
                String scopeJson = bundle.getString("scopeJson");
                if(scopeJson == null) {
                    throw new IllegalArgumentException("Argument \"scopeJson\" is marked as non-null but was passed a null value.");
                } else if(!bundle.containsKey("title")) {
                    throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
                } else {
                    String title = bundle.getString("title");
                    if(title == null) {
                        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
                    } else {
                        return new ScopingByCodesDetailFragmentArgs(scopeJson, title);
                    }
                }
            }
        }
    }
}
