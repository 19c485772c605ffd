/*
 * Builds the navigation action that carries a scope JSON string and a title to the
 * scoping-by-codes detail destination. Callers go through the static factory's
 * toScopingByCodesDetail, which returns the private action class typed only as NavDirections. That
 * class supplies the action id and packs both strings into a Bundle. It uses the same keys that
 * ScopingByCodesDetailFragmentArgs.fromBundle later reads and checks.
 */
package org.bralaren.android.phr.ui.authorization.fragments;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

public final class StandardAuthConsentFragmentDirections {
    /**
     * The only public way to obtain an action from this class.
     */
    public static final Factory factory = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        // The marker argument is unused; it only tells this constructor apart.
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Both strings are checked here and again in the action's constructor, so a null never
         * reaches the Bundle.
         */
        public final NavDirections toScopingByCodesDetail(String scopeJson, String title) {
            Intrinsics.checkParameterIsNotNull(scopeJson, "scopeJson");
            Intrinsics.checkParameterIsNotNull(title, "title");
            return new StandardAuthConsentFragmentDirections.StandardAuthConsentToScopingByCodesDetail(scopeJson, title);
        }
    }

    /**
     * Private, so outside code sees only the NavDirections interface; equality still lets two
     * actions be compared by their arguments.
     */
    private static final class StandardAuthConsentToScopingByCodesDetail implements NavDirections {
        private final String scopeJson;
        private final String title;

        public int getActionId() {
            // The id comes from the app's R resources and has to match an action defined in the
            // navigation graph.
            return R.id.standard_auth_consent_to_scoping_by_codes_detail;
        }

        /**
         * Builds a new Bundle on every call, so a caller changing the result does not affect this
         * action. The keys must stay "scopeJson" and "title" for fromBundle to find them.
         */
        public Bundle getArguments() {
            Bundle arguments = new Bundle();
            arguments.putString("scopeJson", this.scopeJson);
            arguments.putString("title", this.title);
            return arguments;
        }

        public boolean equals(Object other) {
            if(this != other) {
                if(other instanceof StandardAuthConsentFragmentDirections.StandardAuthConsentToScopingByCodesDetail) {
                    StandardAuthConsentFragmentDirections.StandardAuthConsentToScopingByCodesDetail that = (StandardAuthConsentFragmentDirections.StandardAuthConsentToScopingByCodesDetail)other;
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
         * Same scheme as the args class: scopeJson hash * 31 + title hash, so hashes 2 and 5 give
         * 67.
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
            return "StandardAuthConsentToScopingByCodesDetail(scopeJson=" + this.scopeJson + ", title=" + this.title + ")";
        }

        public StandardAuthConsentToScopingByCodesDetail(String scopeJson, String title) {
            Intrinsics.checkParameterIsNotNull(scopeJson, "scopeJson");
            Intrinsics.checkParameterIsNotNull(title, "title");
            this.scopeJson = scopeJson;
            this.title = title;
        }
    }
}
