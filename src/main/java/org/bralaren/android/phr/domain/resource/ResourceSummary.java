/*
 * Models the summary of one encrypted FHIR record that belongs to a user, in one of two shapes.
 * The single shape holds only identifiers and info. The container shape also lists contained
 * record ids and maps ids to their own summaries. The abstract base has a private constructor, so
 * these two nested classes are the only possible subclasses. All fields are final. withInfo builds
 * a new instance through copyWithDefaults and copy, keeping every other value and replacing only
 * the info. Equality, hashing and toString cover every field of each shape.
 */
package org.bralaren.android.phr.domain.resource;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.user.User;

public abstract class ResourceSummary {
    /**
     * Private, so only classes nested inside ResourceSummary can call it as their super
     * constructor and no outside subclass can exist.
     */
    private ResourceSummary() {}

    public abstract Identifier<EncryptedFHIRRRecord> getIdentifier();
    public abstract Identifier<User> getUserIdentifier();
    public abstract ResourceSummaryInfo getInfo();
    /**
     * Implementations return a new summary of the same shape with the same identifiers and the
     * given info, leaving the receiver unchanged.
     */
    public abstract ResourceSummary withInfo(ResourceSummaryInfo newInfo);

    /**
     * Shape that holds only the record identifier, the owning user's identifier and optional
     * display info.
     */
    public static final class SingleResourceSummary extends ResourceSummary {
        @NotNull private final Identifier<EncryptedFHIRRRecord> identifier;
        @NotNull private final Identifier<User> userIdentifier;
        private final ResourceSummaryInfo info;

        public SingleResourceSummary(@NotNull Identifier<EncryptedFHIRRRecord> identifier,
                                     @NotNull Identifier<User> userIdentifier,
                                     ResourceSummaryInfo info) {
            super();
            this.identifier = identifier;
            this.userIdentifier = userIdentifier;
            this.info = info;
        }

        // Copies the summary; every value whose bit is set in the mask is taken from the given summary.
        public static SingleResourceSummary copyWithDefaults(SingleResourceSummary summary,
                                                             Identifier<EncryptedFHIRRRecord> identifier,
                                                             Identifier<User> userIdentifier,
                                                             ResourceSummaryInfo info,
                                                             int mask,
                                                             Object marker) {
            // Each bit picks one argument: bit 1 identifier, bit 2 userIdentifier, bit 4 info.
            // With mask 3 the result keeps the summary's identifiers and takes the passed info;
            // with mask 0 every value comes from the arguments.
            return summary.copy((mask & 1) != 0 ? summary.getIdentifier() : identifier,
                    (mask & 2) != 0 ? summary.getUserIdentifier() : userIdentifier,
                    (mask & 4) != 0 ? summary.getInfo() : info);
        }

        @NotNull
        @Override
        public Identifier<EncryptedFHIRRRecord> getIdentifier() {
            return this.identifier;
        }

        @Override
        public ResourceSummaryInfo getInfo() {
            return this.info;
        }

        @NotNull
        @Override
        public Identifier<User> getUserIdentifier() {
            return this.userIdentifier;
        }

        @NotNull
        @Override
        public ResourceSummary withInfo(@Nullable ResourceSummaryInfo newInfo) {
            // Mask 3 sets bits 1 and 2, so the two null identifiers are ignored and this summary's
            // identifiers are kept. Bit 4 is clear, so newInfo is used even when it is null.
            return SingleResourceSummary.copyWithDefaults(
                    this,
                    null,
                    null,
                    newInfo,
                    3,
                    null
            );
        }

        /**
         * Always builds a new instance, so the result is never the receiver, even when every
         * argument equals its field.
         */
        @NotNull
        public final SingleResourceSummary copy(@NotNull Identifier<EncryptedFHIRRRecord> identifier,
                                                @NotNull Identifier<User> userIdentifier,
                                                ResourceSummaryInfo info) {
            return new SingleResourceSummary(identifier, userIdentifier, info);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Only another SingleResourceSummary can be equal; a ContainerResourceSummary with the
            // same identifiers and info is not.
            if (o instanceof SingleResourceSummary) {
                SingleResourceSummary other = (SingleResourceSummary) o;
                return Objects.equals(getIdentifier(), other.getIdentifier())
                        && Objects.equals(getUserIdentifier(), other.getUserIdentifier())
                        && Objects.equals(getInfo(), other.getInfo());
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Folds the three fields with multiplier 31 in the order equals compares them;
            // Objects.hashCode gives 0 for a null info, so equal summaries hash alike.
            int result = Objects.hashCode(getIdentifier());
            result = result * 31 + Objects.hashCode(getUserIdentifier());
            result = result * 31 + Objects.hashCode(getInfo());
            return result;
        }

        @Override
        public String toString() {
            return "SingleResourceSummary(identifier=" + getIdentifier() + ", userIdentifier=" + getUserIdentifier()
                    + ", info=" + getInfo() + ")";
        }
    }

    /**
     * Shape for a record that groups others: containedRecordIds lists ids, and
     * containedResourceSummaryMap maps ids to summaries whose values may be either shape,
     * including further containers.
     */
    public static final class ContainerResourceSummary extends ResourceSummary {
        @NotNull private final Identifier<EncryptedFHIRRRecord> identifier;
        @NotNull private final Identifier<User> userIdentifier;
        @NotNull private final List<Identifier<EncryptedFHIRRRecord>> containedRecordIds;
        @NotNull private final Map<Identifier<EncryptedFHIRRRecord>, ResourceSummary> containedResourceSummaryMap;
        private final ResourceSummaryInfo info;

        /**
         * Keeps the caller's list and map objects themselves, so later changes made through those
         * references show up in this summary and in its equals and hashCode.
         */
        @SuppressWarnings("unchecked")
        public ContainerResourceSummary(@NotNull Identifier<EncryptedFHIRRRecord> identifier,
                                        @NotNull Identifier<User> userIdentifier,
                                        @NotNull List<Identifier<EncryptedFHIRRRecord>> containedRecordIds,
                                        @NotNull Map<Identifier<EncryptedFHIRRRecord>, ? extends ResourceSummary> containedResourceSummaryMap,
                                        ResourceSummaryInfo info) {
            super();
            this.identifier = identifier;
            this.userIdentifier = userIdentifier;
            this.containedRecordIds = containedRecordIds;
            // Unchecked cast that retypes a map whose values are some ResourceSummary subtype,
            // such as SingleResourceSummary, to one with plain ResourceSummary values; reading
            // from it yields ResourceSummary values either way.
            this.containedResourceSummaryMap = (Map<Identifier<EncryptedFHIRRRecord>, ResourceSummary>) containedResourceSummaryMap;
            this.info = info;
        }

        // Copies the summary; every value whose bit is set in the mask is taken from the given summary.
        public static ContainerResourceSummary copyWithDefaults(ContainerResourceSummary summary,
                                                                Identifier<EncryptedFHIRRRecord> identifier,
                                                                Identifier<User> userIdentifier,
                                                                List<Identifier<EncryptedFHIRRRecord>> containedRecordIds,
                                                                Map<Identifier<EncryptedFHIRRRecord>, ? extends ResourceSummary> containedResourceSummaryMap,
                                                                ResourceSummaryInfo info,
                                                                int mask,
                                                                Object marker) {
            // Bits: 1 identifier, 2 userIdentifier, 4 containedRecordIds, 8
            // containedResourceSummaryMap, 0x10 info.
            return summary.copy((mask & 1) != 0 ? summary.getIdentifier() : identifier,
                    (mask & 2) != 0 ? summary.getUserIdentifier() : userIdentifier,
                    (mask & 4) != 0 ? summary.containedRecordIds : containedRecordIds,
                    (mask & 8) != 0 ? summary.containedResourceSummaryMap : containedResourceSummaryMap,
                    (mask & 0x10) != 0 ? summary.getInfo() : info);
        }

        @NotNull
        @Override
        public Identifier<EncryptedFHIRRRecord> getIdentifier() {
            return this.identifier;
        }

        @Override
        public ResourceSummaryInfo getInfo() {
            return this.info;
        }

        @NotNull
        @Override
        public Identifier<User> getUserIdentifier() {
            return this.userIdentifier;
        }

        @NotNull
        @Override
        public ResourceSummary withInfo(@Nullable ResourceSummaryInfo newInfo) {
            // Mask 15 is 1+2+4+8, so the identifiers, id list and map all come from this summary.
            // Only bit 0x10 (info) is clear, so newInfo becomes the new info.
            return ContainerResourceSummary.copyWithDefaults(
                    this,
                    null,
                    null,
                    null,
                    null,
                    newInfo,
                    15,
                    null
            );
        }

        @NotNull
        public final ContainerResourceSummary copy(@NotNull Identifier<EncryptedFHIRRRecord> identifier,
                                                   @NotNull Identifier<User> userIdentifier,
                                                   @NotNull List<Identifier<EncryptedFHIRRRecord>> containedRecordIds,
                                                   @NotNull Map<Identifier<EncryptedFHIRRRecord>, ? extends ResourceSummary> containedResourceSummaryMap,
                                                   ResourceSummaryInfo info) {
            return new ContainerResourceSummary(identifier, userIdentifier, containedRecordIds,
                    containedResourceSummaryMap, info);
        }

        /**
         * Returns the list object this summary holds, not a copy.
         */
        @NotNull
        public final List<Identifier<EncryptedFHIRRRecord>> getContainedRecordIds() {
            return this.containedRecordIds;
        }

        @NotNull
        public final Map<Identifier<EncryptedFHIRRRecord>, ResourceSummary> getContainedResourceSummaryMap() {
            return this.containedResourceSummaryMap;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof ContainerResourceSummary) {
                ContainerResourceSummary other = (ContainerResourceSummary) o;
                // Compares the list element by element in order and the map by its entries, which
                // calls equals on each contained summary, so nested containers compare
                // recursively.
                return Objects.equals(getIdentifier(), other.getIdentifier())
                        && Objects.equals(getUserIdentifier(), other.getUserIdentifier())
                        && Objects.equals(this.containedRecordIds, other.containedRecordIds)
                        && Objects.equals(this.containedResourceSummaryMap, other.containedResourceSummaryMap)
                        && Objects.equals(getInfo(), other.getInfo());
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The map's hash includes every contained summary's hash, so the cost grows with the
            // whole tree of nested summaries.
            int result = Objects.hashCode(getIdentifier());
            result = result * 31 + Objects.hashCode(getUserIdentifier());
            result = result * 31 + Objects.hashCode(this.containedRecordIds);
            result = result * 31 + Objects.hashCode(this.containedResourceSummaryMap);
            result = result * 31 + Objects.hashCode(getInfo());
            return result;
        }

        @Override
        public String toString() {
            return "ContainerResourceSummary(identifier=" + getIdentifier() + ", userIdentifier=" + getUserIdentifier()
                    + ", containedRecordIds=" + this.containedRecordIds + ", containedResourceSummaryMap="
                    + this.containedResourceSummaryMap + ", info=" + getInfo() + ")";
        }
    }
}
