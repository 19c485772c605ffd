/*
 * Maps each ValidationError to two string resource ids: a short label saying whether an attribute
 * is missing or invalid, and a detailed message. messageIds delegates to resolveMessageIds, which
 * switches on the constant's ordinal. The case numbers therefore follow the declaration order of
 * ValidationError, and reordering or inserting constants there shifts every mapping below.
 * Ordinals 0 to 27 are covered, and any other ordinal throws.
 */
package org.bralaren.android.phr.ui.resource;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import org.bralaren.android.phr.R;

import app.validation.ValidationError;

public final class UnreadableIssueMessages {

    /**
     * A null error fails with a NullPointerException when its ordinal is read.
     */
    public static final Pair<Integer, Integer> messageIds(ValidationError error) {
        return resolveMessageIds(error);
    }

    // Pairs a short issue label (missing / invalid) with the detailed description of the issue.
    private static final Pair<Integer, Integer> resolveMessageIds(ValidationError error) {
        // Matching on the ordinal ties each case to the position of a constant, not to its name.
        int ordinal = error.ordinal();
        // The two label ids are boxed once because Pair holds Integer objects, and each case
        // reuses one of them.
        Integer invalidShort = R.string.unreadable_issue_attribute_invalid_short;
        Integer missingShort = R.string.unreadable_issue_attribute_missing_short;
        // The first element is always one of the two short labels and the second the specific
        // detail id; for example ordinal 1 gives the invalid label with the incorrect-type
        // message.
        Pair<Integer, Integer> result;
        switch (ordinal) {
            case 0:
                // Ordinal 0 gives the missing label with the missing-date message.
                result = new Pair<>(missingShort, R.string.unreadable_issue_date_missing);
                break;
            case 1:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_incorrect_type);
                break;
            case 2:
                result = new Pair<>(missingShort, R.string.unreadable_issue_id_missing);
                break;
            case 3:
                result = new Pair<>(missingShort, R.string.unreadable_issue_patient_ref_missing);
                break;
            case 4:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_status);
                break;
            case 5:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_invalid_status);
                break;
            case 6:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_identifier);
                break;
            case 7:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_invalid_identifier);
                break;
            case 8:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_invalid_name);
                break;
            case 9:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_gender);
                break;
            case 10:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_dob);
                break;
            case 11:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_substance);
                break;
            case 12:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_category);
                break;
            case 13:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_invalid_category);
                break;
            case 14:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_code);
                break;
            case 15:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_invalid_code);
                break;
            case 16:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_invalid_value);
                break;
            case 17:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_invalid_data_absent_reason);
                break;
            case 18:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_invalid_verification_status);
                break;
            case 19:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_invalid_clinical_status);
                break;
            case 20:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_performer);
                break;
            case 21:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_was_not_given);
                break;
            case 22:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_reported);
                break;
            case 23:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_prescriber);
                break;
            case 24:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_medication);
                break;
            case 25:
                result = new Pair<>(invalidShort, R.string.unreadable_issue_invalid_reference);
                break;
            case 26:
                // Ordinal 26 pairs the invalid label with the invalid-id message, unlike ordinal
                // 2, which reports the id as missing.
                result = new Pair<>(invalidShort, R.string.unreadable_issue_id_invalid);
                break;
            case 27:
                result = new Pair<>(missingShort, R.string.unreadable_issue_missing_value);
                break;
            // A constant without a case here throws instead of falling back to some generic text,
            // so each new ValidationError needs a case added before it can be shown.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return result;
    }
}
