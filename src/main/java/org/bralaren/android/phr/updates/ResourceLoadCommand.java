/*
 * Models the commands that drive loading of resource summaries as a closed set of three kinds: a
 * load for a user and a set of record ids, an idle state and a finished state. The private
 * constructor leaves only the nested classes able to extend it, through the public constructor
 * that they call with a null marker. LoadResourceSummaries also carries a callback that takes the
 * identifier of a record whose fetch failed.
 */
package org.bralaren.android.phr.updates;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.user.User;

public abstract class ResourceLoadCommand {
    private ResourceLoadCommand() {
    }

    /**
     * Each nested subclass calls this with null; the marker argument only separates this signature
     * from the private one.
     */
    public ResourceLoadCommand(DefaultConstructorMarker $constructor_marker) {
        this();
    }

    /**
     * Value-style command whose equality, hash and text form all come from its three fields.
     */
    public static final class LoadResourceSummaries extends ResourceLoadCommand {
        @NotNull
        private final Function1<Identifier<EncryptedFHIRRRecord>, Unit> failedRecordFetch;
        @NotNull
        private final Set<Identifier<EncryptedFHIRRRecord>> recordIds;
        @NotNull
        private final Identifier<User> userId;

        public LoadResourceSummaries(@NotNull Identifier<User> userId, @NotNull Set<Identifier<EncryptedFHIRRRecord>> recordIds, @NotNull Function1<? super Identifier<EncryptedFHIRRRecord>, Unit> failedRecordFetch) {
            super(null);
            Intrinsics.checkParameterIsNotNull(userId, "userId");
            Intrinsics.checkParameterIsNotNull(recordIds, "recordIds");
            Intrinsics.checkParameterIsNotNull(failedRecordFetch, "failedRecordFetch");
            this.userId = userId;
            this.recordIds = recordIds;
            // Unchecked cast that narrows the callback's input type; erasure makes it free at
            // runtime.
            this.failedRecordFetch = (Function1<Identifier<EncryptedFHIRRRecord>, Unit>) (Function1) failedRecordFetch;
        }

        @NotNull
        public final Identifier<User> getUserId() {
            return this.userId;
        }

        @NotNull
        public final Set<Identifier<EncryptedFHIRRRecord>> getRecordIds() {
            return this.recordIds;
        }

        @NotNull
        public final Function1<Identifier<EncryptedFHIRRRecord>, Unit> getFailedRecordFetch() {
            return this.failedRecordFetch;
        }

        /**
         * The callback takes part in equality through its own equals. Unless it overrides equals,
         * two commands with the same user and ids but different callback objects are unequal.
         */
        public boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof LoadResourceSummaries) {
                    LoadResourceSummaries that = (LoadResourceSummaries) other;
                    if (Intrinsics.areEqual(this.userId, that.userId) && Intrinsics.areEqual(this.recordIds, that.recordIds) && Intrinsics.areEqual(this.failedRecordFetch, that.failedRecordFetch)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Combines as (hash(userId)*31 + hash(recordIds))*31 + hash(callback); with hashes 1, 2
         * and 3 that is (31+2)*31+3 = 1026.
         */
        public int hashCode() {
            int result;
            int result2;
            int result3 = 0;
            Identifier<User> identifier = this.userId;
            if (identifier != null) {
                result = identifier.hashCode();
            } else {
                result = 0;
            }
            int result4 = result * 31;
            Set<Identifier<EncryptedFHIRRRecord>> set = this.recordIds;
            if (set != null) {
                result2 = set.hashCode();
            } else {
                result2 = 0;
            }
            int result5 = (result4 + result2) * 31;
            Function1<Identifier<EncryptedFHIRRRecord>, Unit> callback = this.failedRecordFetch;
            if (callback != null) {
                result3 = callback.hashCode();
            }
            return result5 + result3;
        }

        @NotNull
        public String toString() {
            return "LoadResourceSummaries(userId=" + this.userId + ", recordIds=" + this.recordIds + ", failedRecordFetch=" + this.failedRecordFetch + ")";
        }
    }

    /**
     * Single shared instance; with no equals override, comparison is by identity and INSTANCE is
     * the only value.
     */
    public static final class IdleLoad extends ResourceLoadCommand {
        @NotNull
        public static final IdleLoad INSTANCE = new IdleLoad();

        private IdleLoad() {
            super(null);
        }
    }

    /**
     * Single shared instance that marks the end of loading; like IdleLoad, it compares by
     * identity.
     */
    public static final class FinishedLoad extends ResourceLoadCommand {
        @NotNull
        public static final FinishedLoad INSTANCE = new FinishedLoad();

        private FinishedLoad() {
            super(null);
        }
    }
}
