/*
 * Builds seven int tables, one per switch, each indexed by an enum constant's ordinal and holding
 * that constant's case number. All are filled once in the static initializer. Four tables cover
 * EditAccountProfileMode, two cover EditProfileAttribute and one covers EditProfileError. A table
 * with 0 for a constant sends it to no case. Tables for the same enum can number constants
 * differently, so each switch must keep using its own table: swapping the tables at 142 and 143
 * would swap the EDIT and CREATE branches.
 */
package org.bralaren.android.phr.onboarding.profile;

/**
 * Ordinal lookup tables used by switch statements over the profile editing enums.
 */
public final class EditProfileSwitchMaps {
    /**
     * Only table created at its declaration; the other six are allocated inside the static block
     * before they are filled.
     */
    public static final int[] $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode = new int[EditAccountProfileMode.values().length];
    /**
     * Unlike the other three mode tables, this one gives CREATE the number 1.
     */
    public static final int[] $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$;
    /**
     * Same numbering as the first mode table, but a separate array, so writing to one does not
     * change the other.
     */
    public static final int[] $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$$;
    public static final int[] $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$$$;
    public static final int[] $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute;
    /**
     * Numbers only Missing and Invalid; any other error constant reads 0 here.
     */
    public static final int[] $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileError;
    /**
     * Same contents as the attribute table at 146, kept as its own array.
     */
    public static final int[] $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute$;

    static {
        // Example: a switch on EDIT reads this table at EDIT.ordinal(), gets 1 and takes the first
        // case.
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode[EditAccountProfileMode.EDIT.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode[EditAccountProfileMode.CREATE.ordinal()] = 2;
        // Each table is sized from values() so every ordinal, including unassigned ones, is a
        // valid index.
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$ = new int[EditAccountProfileMode.values().length];
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$[EditAccountProfileMode.CREATE.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$[EditAccountProfileMode.EDIT.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$$ = new int[EditAccountProfileMode.values().length];
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$$[EditAccountProfileMode.EDIT.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$$[EditAccountProfileMode.CREATE.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$$$ = new int[EditAccountProfileMode.values().length];
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$$$[EditAccountProfileMode.EDIT.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditAccountProfileMode$$$[EditAccountProfileMode.CREATE.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute = new int[EditProfileAttribute.values().length];
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute[EditProfileAttribute.GivenName.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute[EditProfileAttribute.FamilyName.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute[EditProfileAttribute.Dob.ordinal()] = 3;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute[EditProfileAttribute.Gender.ordinal()] = 4;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute[EditProfileAttribute.ProfilePicture.ordinal()] = 5;
        // A switch on Missing gets 1 and a switch on Invalid gets 2.
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileError = new int[EditProfileError.values().length];
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileError[EditProfileError.Missing.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileError[EditProfileError.Invalid.ordinal()] = 2;
        // Filled with the same 1 to 5 sequence as the attribute table at 162.
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute$ = new int[EditProfileAttribute.values().length];
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute$[EditProfileAttribute.GivenName.ordinal()] = 1;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute$[EditProfileAttribute.FamilyName.ordinal()] = 2;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute$[EditProfileAttribute.Dob.ordinal()] = 3;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute$[EditProfileAttribute.Gender.ordinal()] = 4;
        $SwitchMap$org$bralaren$android$phr$onboarding$profile$EditProfileAttribute$[EditProfileAttribute.ProfilePicture.ordinal()] = 5;
    }
}
