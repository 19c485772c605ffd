/*
 * Defines the closed set of events the main activity can receive; at present the only one is a
 * request to reload a user's profile image. The base class can be built only through its private
 * constructor or the marker overload, so each subclass is nested here and calls super(null).
 */
package org.bralaren.android.phr.mainactivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.user.User;

public abstract class MainActivityEvent {

    public static final class RefetchProfileImage extends MainActivityEvent {
        private final Identifier<User> userId;

        /**
         * A null id is rejected at once, so userId is never null after construction.
         */
        public RefetchProfileImage(Identifier<User> userId) {
            super(null);
            Intrinsics.checkNotNullParameter(userId, "userId");
            this.userId = userId;
        }

        public final Identifier<User> getUserId() {
            return this.userId;
        }

        /**
         * Two events are equal when they carry equal user ids, so repeated refetch requests for
         * the same user compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof RefetchProfileImage) {
                    RefetchProfileImage refetchProfileImage = (RefetchProfileImage) obj;
                    if (Intrinsics.areEqual(this.userId, refetchProfileImage.userId)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            Identifier<User> identifier = this.userId;
            // After the constructor check this branch is always taken, so the hash is simply the
            // id's hash.
            if (identifier != null) {
                return identifier.hashCode();
            }
            return 0;
        }

        @Override
        public String toString() {
            return "RefetchProfileImage(userId=" + this.userId + ")";
        }
    }

    private MainActivityEvent() {
    }

    /**
     * Overload used by the nested subclasses, which always pass null; the marker argument is
     * ignored.
     */
    public MainActivityEvent(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
