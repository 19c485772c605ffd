/*
 * Represents the outcome of checking profile input: Success carries a complete ProfileInfo, while
 * Failure carries the set of attribute and error pairs found. Both nested classes reach the
 * private base constructor through the public marker constructor, by passing null. Success
 * equality follows ProfileInfo's identity, while Failure equality follows Set equality of its
 * pairs.
 */
package org.bralaren.android.phr.onboarding.profile;

import java.util.Set;

import kotlin.Pair;

public abstract class ProfileResult {

    private ProfileResult() {
    }

    /**
     * The marker argument is unused; it only gives the nested classes a reachable constructor
     * while the no-argument one stays private.
     */
    public ProfileResult(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    public static final class Success extends ProfileResult {

        private final ProfileInfo profileInfo;

        public Success(ProfileInfo profileInfo) {
            super(null);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(profileInfo, "profileInfo");
            this.profileInfo = profileInfo;
        }

        public final ProfileInfo getProfileInfo() {
            return profileInfo;
        }

        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Success) {
                    Success other = (Success) o;
                    // Because ProfileInfo keeps identity equality, two Successes built from equal
                    // but separate ProfileInfo objects are not equal.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(this.profileInfo, other.profileInfo)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            ProfileInfo profileInfoValue = this.profileInfo;
            return profileInfoValue != null ? profileInfoValue.hashCode() : 0;
        }

        public String toString() {
            return "Success(profileInfo=" + this.profileInfo + ")";
        }

    }

    public static final class Failure extends ProfileResult {

        /**
         * Each pair names an attribute and what is wrong with it. A set holds a given pair once,
         * but one attribute may appear with both Missing and Invalid. An empty set is also
         * accepted.
         */
        private final Set<Pair<EditProfileAttribute, EditProfileError>> errors;

        public Failure(Set<? extends Pair<? extends EditProfileAttribute, ? extends EditProfileError>> errors) {
            super(null);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errors, "errors");
            // The cast only narrows the wildcard type; the caller's set is kept as the same
            // reference, not copied.
            this.errors = (Set<Pair<EditProfileAttribute, EditProfileError>>) (Set) errors;
        }

        public final Set<Pair<EditProfileAttribute, EditProfileError>> getErrors() {
            return errors;
        }

        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Failure) {
                    Failure other = (Failure) o;
                    // Set equality ignores order. For example, {(GivenName, Missing), (Dob,
                    // Invalid)} equals the same two pairs added in reverse order.
                    if (kotlin.jvm.internal.Intrinsics.areEqual(this.errors, other.errors)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            Set<Pair<EditProfileAttribute, EditProfileError>> errorsValue = this.errors;
            return errorsValue != null ? errorsValue.hashCode() : 0;
        }

        public String toString() {
            return "Failure(errors=" + this.errors + ")";
        }

    }

}
