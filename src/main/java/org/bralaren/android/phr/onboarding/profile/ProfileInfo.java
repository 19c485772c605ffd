/*
 * An immutable holder for the four required profile fields: given name, family name, date of birth
 * and gender selection. Each field is rejected at construction if null.
 */
package org.bralaren.android.phr.onboarding.profile;

import java.util.Date;

import org.bralaren.android.phr.data.user.User;

/**
 * equals and hashCode are not overridden, so instances compare by identity. As a result,
 * ProfileResult.Success objects are equal only when they share one ProfileInfo object.
 */
public final class ProfileInfo {

    private final String givenName;

    private final String familyName;

    /**
     * Date is mutable and is stored and returned as the same reference, so changes made through
     * getDob show up in this instance.
     */
    private final Date dob;

    private final User.GenderSelection gender;

    public ProfileInfo(String givenName, String familyName, Date dob, User.GenderSelection gender) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(givenName, "givenName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(familyName, "familyName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dob, "dob");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(gender, "gender");
        this.givenName = givenName;
        this.familyName = familyName;
        this.dob = dob;
        this.gender = gender;
    }

    public final Date getDob() {
        return dob;
    }

    public final String getFamilyName() {
        return familyName;
    }

    public final User.GenderSelection getGender() {
        return gender;
    }

    public final String getGivenName() {
        return givenName;
    }

}
