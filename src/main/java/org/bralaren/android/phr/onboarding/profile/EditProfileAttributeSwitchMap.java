/*
 * Builds two int tables at class load, each indexed by an enum constant's ordinal and holding the
 * case number a switch uses for that constant. Reading through ordinal() at load time keeps the
 * case numbers right even if the enum constants are reordered.
 */
package org.bralaren.android.phr.onboarding.profile;

/**
 * Ordinal lookup tables used by switch statements over the profile mode and attribute enums.
 */
public final class EditProfileAttributeSwitchMap {
    /**
     * In this table CREATE maps to 1 and EDIT to 2; the mode table in EditProfileSwitchMaps maps
     * EDIT to 1 instead.
     */
    public static final int[] $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode = new int[EditAccountProfileMode.values().length];
    public static final int[] $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute;

    static {
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode[EditAccountProfileMode.CREATE.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode[EditAccountProfileMode.EDIT.ordinal()] = 2;
        // Sized from values() so every ordinal is a valid index. Any constant not assigned below
        // keeps Java's default 0, which matches no case.
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute = new int[EditProfileAttribute.values().length];
        // Example: a switch on GivenName reads table[GivenName.ordinal()], gets 1 and takes the
        // first case.
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute[EditProfileAttribute.GivenName.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute[EditProfileAttribute.FamilyName.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute[EditProfileAttribute.Dob.ordinal()] = 3;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute[EditProfileAttribute.Gender.ordinal()] = 4;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute[EditProfileAttribute.ProfilePicture.ordinal()] = 5;
    }
}
