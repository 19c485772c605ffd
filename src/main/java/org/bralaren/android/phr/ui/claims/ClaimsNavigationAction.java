/*
 * A closed set of navigation requests raised by the claims screens. The private constructor lets
 * only nested subclasses extend it. GoToRecordDetail is its subclass and carries the identifier of
 * the encrypted FHIR record to open.
 */
package org.bralaren.android.phr.ui.claims;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;

import kotlin.jvm.internal.Intrinsics;

public abstract class ClaimsNavigationAction {
    private ClaimsNavigationAction() {
    }

    public static final class GoToRecordDetail extends ClaimsNavigationAction {
        private final Identifier<EncryptedFHIRRRecord> recordId;

        public final Identifier<EncryptedFHIRRRecord> getRecordId() {
            return this.recordId;
        }

        public GoToRecordDetail(Identifier<EncryptedFHIRRRecord> recordId) {
            super();
            this.recordId = recordId;
        }

        /**
         * Actions are equal when their record ids are equal through Intrinsics.areEqual, which
         * also counts two null ids as equal; hashCode returns 0 for a null id to match.
         */
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof GoToRecordDetail) {
                    GoToRecordDetail otherAction = (GoToRecordDetail)other;
                    if (Intrinsics.areEqual(this.recordId, otherAction.recordId)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            Identifier<EncryptedFHIRRRecord> id = this.recordId;
            return id != null ? id.hashCode() : 0;
        }

        public String toString() {
            return "GoToRecordDetail(recordId=" + this.recordId + ")";
        }
    }
}
