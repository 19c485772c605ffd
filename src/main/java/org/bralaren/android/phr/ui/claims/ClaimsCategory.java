/*
 * Maps the claims categories to the fixed integer codes 0, 1 and 2 and back, so that a category
 * can be stored as an int, for example in a Bundle.
 */
package org.bralaren.android.phr.ui.claims;

public enum ClaimsCategory {
    ALL(0),
    MEDICAL(1),
    PRESCRIPTION(2);

    public static final Companion Companion = new Companion();

    public static ClaimsCategory fromCode(int code) {
        return Companion.fromCode(code);
    }
    private final int code;

    public final int getCode() {
        return this.code;
    }

    private ClaimsCategory(int code) {
        this.code = code;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Reverse of getCode. Any code outside 0 to 2 returns null rather than throwing; for
         * example, fromCode(3) gives null, so callers must handle null.
         */
        public final ClaimsCategory fromCode(int code) {
            ClaimsCategory category;
            switch(code) {
            case 0:
                category = ClaimsCategory.ALL;
                break;
            case 1:
                category = ClaimsCategory.MEDICAL;
                break;
            case 2:
                category = ClaimsCategory.PRESCRIPTION;
                break;
            default:
                category = null;
            }

            return category;
        }
    }
}
