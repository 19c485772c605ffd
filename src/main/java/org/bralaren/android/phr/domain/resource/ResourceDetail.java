package org.bralaren.android.phr.domain.resource;

import java.util.Set;

import kotlin.a0.c.k;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.user.User;

/**
 * Equality covers all six fields, including the set of unreadable errors.
 */
public final class ResourceDetail {
    private final DataProvider dataProvider;
    private final ResourceDetailInfo info;
    private final Identifier<EncryptedFHIRRRecord> recordIdentifier;
    private final ResourceDetailCategory resourceDetailCategory;
    private final Set<t1.f.a.a.a.a> unreadableErrors;
    private final Identifier<User> userIdentifier;

    /**
     * The record identifier arrives as identifier, is stored as recordIdentifier, and is exposed
     * through getIdentifier; toString labels it identifier.
     */
    public ResourceDetail(Identifier<EncryptedFHIRRRecord> identifier, Identifier<User> userIdentifier, DataProvider dataProvider, ResourceDetailCategory resourceDetailCategory, ResourceDetailInfo info, Set<? extends t1.f.a.a.a.a> unreadableErrors) {
        k.c(identifier, "identifier");
        k.c(userIdentifier, "userIdentifier");
        k.c(dataProvider, "dataProvider");
        k.c(resourceDetailCategory, "resourceDetailCategory");
        k.c(info, "info");
        k.c(unreadableErrors, "unreadableErrors");
        this.recordIdentifier = identifier;
        this.userIdentifier = userIdentifier;
        this.dataProvider = dataProvider;
        this.resourceDetailCategory = resourceDetailCategory;
        this.info = info;
        // The cast only drops the wildcard. The caller's set object is kept as is, so later
        // changes to it alter what equals and hashCode return.
        this.unreadableErrors = (Set<t1.f.a.a.a.a>) unreadableErrors;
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

    public final Set<t1.f.a.a.a.a> getUnreadableErrors() {
        return this.unreadableErrors;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ResourceDetail) {
            ResourceDetail other = (ResourceDetail) o;
            return k.a(this.recordIdentifier, other.recordIdentifier) && k.a(this.userIdentifier, other.userIdentifier)
                    && k.a(this.dataProvider, other.dataProvider)
                    && k.a(this.resourceDetailCategory, other.resourceDetailCategory)
                    && k.a(this.info, other.info) && k.a(this.unreadableErrors, other.unreadableErrors);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fields combine in constructor order with multiplier 31, matching the fields that equals
        // compares.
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
        return "ResourceDetail(identifier=" + this.recordIdentifier + ", userIdentifier=" + this.userIdentifier
                + ", dataProvider=" + this.dataProvider + ", resourceDetailCategory=" + this.resourceDetailCategory
                + ", info=" + this.info + ", unreadableErrors=" + this.unreadableErrors + ")";
    }
}
