/*
 * Holds one claim row for display: a resource summary, the claim date, the identifier of the
 * encrypted record it came from, and its category. It is an immutable value type whose equality,
 * hash and text form are all built from these same four fields in the same order.
 */
package org.bralaren.android.phr.claims;

import java.util.Date;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.domain.resource.ResourceSummaryInfo;
import org.bralaren.android.phr.ui.claims.ClaimsCategory;

/**
 * Instances are compared by value, so two rows built from equal parts are interchangeable in
 * lists, sets and UI diffing.
 */
public final class ClaimSummaryRowData {

    /**
     * All four arguments go through Intrinsics.checkNotNullParameter. claimsDate is stored by reference and
     * java.util.Date is mutable, so changing it later changes this row's equals and hashCode.
     */
    public ClaimSummaryRowData(ResourceSummaryInfo resourceSummary,
            Date claimsDate,
            Identifier<EncryptedFHIRRRecord> recordId,
            ClaimsCategory category) {
        // The checks run before any field is assigned, so a null argument stops construction with
        // no partly built row.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resourceSummary, "resourceSummary");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(claimsDate, "claimsDate");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordId, "recordId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(category, "category");
        this.resourceSummary = resourceSummary;
        this.claimsDate = claimsDate;
        this.recordId = recordId;
        this.category = category;
    }

    public final ClaimsCategory getCategory() {
        return this.category;
    }

    public final Date getClaimsDate() {
        return this.claimsDate;
    }

    public final Identifier<EncryptedFHIRRRecord> getRecordId() {
        return this.recordId;
    }

    public final ResourceSummaryInfo getResourceSummary() {
        return this.resourceSummary;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is tested first as a shortcut. A null or foreign-typed obj fails instanceof and
        // returns false. Fields are then compared in declaration order with null-safe equality,
        // stopping at the first mismatch.
        if (this != obj) {
            if (obj instanceof ClaimSummaryRowData) {
                ClaimSummaryRowData claimSummaryRowData = (ClaimSummaryRowData) obj;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.resourceSummary, claimSummaryRowData.resourceSummary)
                        && kotlin.jvm.internal.Intrinsics.areEqual(this.claimsDate, claimSummaryRowData.claimsDate)
                        && kotlin.jvm.internal.Intrinsics.areEqual(this.recordId, claimSummaryRowData.recordId)
                        && kotlin.jvm.internal.Intrinsics.areEqual(this.category, claimSummaryRowData.category)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ResourceSummaryInfo resourceSummaryInfo = this.resourceSummary;
        int i = 0;
        // Hash is ((r*31 + d)*31 + id)*31 + c over the four field hashes, in the same order equals
        // compares them. For hashes 1, 2, 3, 4 this gives ((31+2)*31+3)*31+4 = 31810. Int overflow
        // wraps silently. The null branches give 0 but cannot occur for rows built through the
        // constructor.
        int hashCode = (resourceSummaryInfo != null ? resourceSummaryInfo.hashCode() : 0) * 31;
        Date date = this.claimsDate;
        int hashCode2 = (hashCode + (date != null ? date.hashCode() : 0)) * 31;
        Identifier<EncryptedFHIRRRecord> identifier = this.recordId;
        int hashCode3 = (hashCode2 + (identifier != null ? identifier.hashCode() : 0)) * 31;
        ClaimsCategory claimsCategory = this.category;
        if (claimsCategory != null) {
            i = claimsCategory.hashCode();
        }
        return hashCode3 + i;
    }

    @Override
    public String toString() {
        // Every field is printed through its own toString, so the Date appears in the default JVM
        // format and time zone.
        return "ClaimSummaryRowData(resourceSummary=" + this.resourceSummary + ", claimsDate=" + this.claimsDate + ", recordId=" + this.recordId + ", category=" + this.category + ")";
    }

    /**
     * All four fields are final and set only in the constructor.
     */
    private final ResourceSummaryInfo resourceSummary;
    private final Date claimsDate;
    private final Identifier<EncryptedFHIRRRecord> recordId;
    private final ClaimsCategory category;
}
