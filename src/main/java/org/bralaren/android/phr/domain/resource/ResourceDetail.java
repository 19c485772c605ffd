/*
 * Immutable value that groups one record's identifier with its user identifier, data provider,
 * display category, rendered info and a set of validation errors held as unreadableErrors. The
 * constructor requires all six parts. All six take part in equals, hashCode and toString, so two
 * details are equal only when every part is equal.
 */
package org.bralaren.android.phr.domain.resource;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.user.User;

public final class ResourceDetail {
    private final DataProvider dataProvider;
    private final ResourceDetailInfo info;
    /**
     * Set from the constructor parameter named identifier and returned by getIdentifier; toString
     * also prints it under that name.
     */
    private final Identifier<EncryptedFHIRRRecord> recordIdentifier;
    private final ResourceDetailCategory resourceDetailCategory;
    private final Set<app.validation.ValidationError> unreadableErrors;
    private final Identifier<User> userIdentifier;

    /**
     * Each argument is rejected if null. The error set is stored as given, with only a cast to the
     * exact element type and no copy, so getUnreadableErrors returns the caller's own set.
     */
    public ResourceDetail(Identifier<EncryptedFHIRRRecord> identifier, Identifier<User> userIdentifier, DataProvider dataProvider, ResourceDetailCategory resourceDetailCategory, ResourceDetailInfo info, Set<? extends app.validation.ValidationError> unreadableErrors) {
        Intrinsics.checkNotNullParameter(identifier, "identifier");
        Intrinsics.checkNotNullParameter(userIdentifier, "userIdentifier");
        Intrinsics.checkNotNullParameter(dataProvider, "dataProvider");
        Intrinsics.checkNotNullParameter(resourceDetailCategory, "resourceDetailCategory");
        Intrinsics.checkNotNullParameter(info, "info");
        Intrinsics.checkNotNullParameter(unreadableErrors, "unreadableErrors");
        this.recordIdentifier = identifier;
        this.userIdentifier = userIdentifier;
        this.dataProvider = dataProvider;
        this.resourceDetailCategory = resourceDetailCategory;
        this.info = info;
        this.unreadableErrors = (Set<app.validation.ValidationError>) unreadableErrors;
    }

    public final Identifier<User> getUserIdentifier() {
        return this.userIdentifier;
    }

    public final DataProvider getDataProvider() {
        return this.dataProvider;
    }

    public final Identifier<EncryptedFHIRRRecord> getIdentifier() {
        return this.recordIdentifier;
    }

    public final ResourceDetailCategory getResourceDetailCategory() {
        return this.resourceDetailCategory;
    }

    public final ResourceDetailInfo getInfo() {
        return this.info;
    }

    public final Set<app.validation.ValidationError> getUnreadableErrors() {
        return this.unreadableErrors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the left
        // value; the first mismatch ends the comparison.
        if (o instanceof ResourceDetail) {
            ResourceDetail other = (ResourceDetail) o;
            return Intrinsics.areEqual(this.recordIdentifier, other.recordIdentifier) && Intrinsics.areEqual(this.userIdentifier, other.userIdentifier)
                    && Intrinsics.areEqual(this.dataProvider, other.dataProvider)
                    && Intrinsics.areEqual(this.resourceDetailCategory, other.resourceDetailCategory)
                    && Intrinsics.areEqual(this.info, other.info) && Intrinsics.areEqual(this.unreadableErrors, other.unreadableErrors);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the six hashes as result * 31 + next, in the same order as equals. For hashes 1,
        // 0, 0, 0, 0, 0 the result is 31^5 = 28629151; larger values wrap on int overflow.
        int result = this.recordIdentifier != null ? this.recordIdentifier.hashCode() : 0;
        result = result * 31 + (this.userIdentifier != null ? this.userIdentifier.hashCode() : 0);
        result = result * 31 + (this.dataProvider != null ? this.dataProvider.hashCode() : 0);
        result = result * 31 + (this.resourceDetailCategory != null ? this.resourceDetailCategory.hashCode() : 0);
        result = result * 31 + (this.info != null ? this.info.hashCode() : 0);
        result = result * 31 + (this.unreadableErrors != null ? this.unreadableErrors.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels the record identifier as identifier, which matches the constructor parameter
        // rather than the field name.
        return "ResourceDetail(identifier=" + this.recordIdentifier + ", userIdentifier=" + this.userIdentifier
                + ", dataProvider=" + this.dataProvider + ", resourceDetailCategory=" + this.resourceDetailCategory
                + ", info=" + this.info + ", unreadableErrors=" + this.unreadableErrors + ")";
    }
}
