package org.bralaren.android.phr.onboarding.profile;

import java.util.Set;

import kotlin.k;

public abstract class ProfileResult {

    private ProfileResult() {
    }

    /**
     * The marker is never read. Subclasses pass null and reach the private constructor through
     * this one.
     */
    public ProfileResult(kotlin.a0.c.g marker) {
        this();
    }

    public static final class Success extends ProfileResult {

        private final ProfileInfo profileInfo;

        public Success(ProfileInfo profileInfo) {
            super(null);
            kotlin.a0.c.k.c(profileInfo, "profileInfo");
            this.profileInfo = profileInfo;
        }

        public final ProfileInfo getProfileInfo() {
            return profileInfo;
        }

        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Success) {
                    Success other = (Success) o;
                    // ProfileInfo defines no equals, so two Success values are equal only if they
                    // hold the same ProfileInfo instance.
                    if (kotlin.a0.c.k.a(this.profileInfo, other.profileInfo)) {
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

        private final Set<k<EditProfileAttribute, EditProfileError>> errors;

        public Failure(Set<? extends k<? extends EditProfileAttribute, ? extends EditProfileError>> errors) {
            super(null);
            kotlin.a0.c.k.c(errors, "errors");
            // Unchecked cast from the wildcard type, with no copy. Later changes to the caller's
            // set show through getErrors and equals.
            this.errors = (Set<k<EditProfileAttribute, EditProfileError>>) (Set) errors;
        }

        public final Set<k<EditProfileAttribute, EditProfileError>> getErrors() {
            return errors;
        }

        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Failure) {
                    Failure other = (Failure) o;
                    // Set equality, so two failures with the same entries are equal whatever their
                    // iteration order.
                    if (kotlin.a0.c.k.a(this.errors, other.errors)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            Set<k<EditProfileAttribute, EditProfileError>> errorsValue = this.errors;
            return errorsValue != null ? errorsValue.hashCode() : 0;
        }

        public String toString() {
            return "Failure(errors=" + this.errors + ")";
        }

    }

}
