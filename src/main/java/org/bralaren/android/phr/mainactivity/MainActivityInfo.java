/*
 * Immutable value pairing a User with an optional profile image Bitmap. Both equals and hashCode
 * are computed over both fields.
 */
package org.bralaren.android.phr.mainactivity;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.user.User;

public final class MainActivityInfo {
    private final Bitmap profileImage;
    private final User user;

    /**
     * The user is checked for null but the bitmap is not, so getProfileImage may return null.
     */
    public MainActivityInfo(User user, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(user, "user");
        this.user = user;
        this.profileImage = bitmap;
    }

    public final Bitmap getProfileImage() {
        return this.profileImage;
    }

    public final User getUser() {
        return this.user;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MainActivityInfo) {
                MainActivityInfo mainActivityInfo = (MainActivityInfo) obj;
                // Both fields must match, and a null bitmap equals only another null bitmap.
                if (Intrinsics.areEqual(this.user, mainActivityInfo.user) && Intrinsics.areEqual(this.profileImage, mainActivityInfo.profileImage)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        User user2 = this.user;
        int i = 0;
        // The hash is the user's hash times 31 plus the bitmap's hash, using 0 for a null bitmap;
        // for example, a user hash of 2 and no bitmap gives 2 * 31 + 0 = 62.
        int hashCode = (user2 != null ? user2.hashCode() : 0) * 31;
        Bitmap bitmap = this.profileImage;
        if (bitmap != null) {
            i = bitmap.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        return "MainActivityInfo(user=" + this.user + ", profileImage=" + this.profileImage + ")";
    }
}
