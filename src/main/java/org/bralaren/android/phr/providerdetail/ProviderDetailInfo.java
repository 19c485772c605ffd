/*
 * Immutable snapshot of what is known about one data provider for one user. It holds the latest
 * auth log and a separate needs-auth log, patient resource values, the last data sync event
 * identifier, a refreshing flag, health card support and two DID documents. It only carries
 * values, and equals, hashCode and toString cover all ten fields. A change in any one of them,
 * isRefreshing included, therefore yields an unequal instance.
 */
package org.bralaren.android.phr.providerdetail;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.PatientResourceValues;
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog;
import org.bralaren.android.phr.data.user.User;
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument;

public final class ProviderDetailInfo {
    private final DidDocument connectedDid;
    /**
     * A primitive flag, so it is never null, and it adds 1 or 0 to the hash.
     */
    private final boolean isRefreshing;
    private final ProviderAuthLog lastAuthLog;
    private final DataSyncEventIdentifier lastDataSyncEventIdentifier;
    /**
     * Optional and independent of lastAuthLog; equals compares the two logs separately.
     */
    private final ProviderAuthLog lastNeedsAuthAuthLog;
    private final PatientResourceValues patientResource;
    private final DataProvider provider;
    /**
     * Has three states, true, false or null, which contribute 1231, 1237 or 0 to the hash.
     */
    private final Boolean supportsHealthCards;
    private final User user;
    /**
     * Both DID documents are optional and compared field to field, so swapping userDid and
     * connectedDid gives an unequal instance.
     */
    private final DidDocument userDid;

    /**
     * Only user, provider and lastAuthLog are passed to Intrinsics.checkNotNullParameter; the other objects are stored as given
     * and may be null.
     */
    public ProviderDetailInfo(User user, DataProvider provider, ProviderAuthLog lastAuthLog, PatientResourceValues patientResource, DataSyncEventIdentifier lastDataSyncEventIdentifier, ProviderAuthLog lastNeedsAuthAuthLog, boolean isRefreshing, Boolean supportsHealthCards, DidDocument userDid, DidDocument connectedDid) {
        Intrinsics.checkNotNullParameter(user, "user");
        Intrinsics.checkNotNullParameter(provider, "provider");
        Intrinsics.checkNotNullParameter(lastAuthLog, "lastAuthLog");
        this.user = user;
        this.provider = provider;
        this.lastAuthLog = lastAuthLog;
        this.patientResource = patientResource;
        this.lastDataSyncEventIdentifier = lastDataSyncEventIdentifier;
        this.lastNeedsAuthAuthLog = lastNeedsAuthAuthLog;
        this.isRefreshing = isRefreshing;
        this.supportsHealthCards = supportsHealthCards;
        this.userDid = userDid;
        this.connectedDid = connectedDid;
    }

    public final User getUser() {
        return this.user;
    }

    public final DataProvider getProvider() {
        return this.provider;
    }

    public final ProviderAuthLog getLastAuthLog() {
        return this.lastAuthLog;
    }

    public final PatientResourceValues getPatientResource() {
        return this.patientResource;
    }

    public final DataSyncEventIdentifier getLastDataSyncEventIdentifier() {
        return this.lastDataSyncEventIdentifier;
    }

    public final ProviderAuthLog getLastNeedsAuthAuthLog() {
        return this.lastNeedsAuthAuthLog;
    }

    /**
     * The getter is named isRefreshing rather than getIsRefreshing, so Kotlin callers see it as
     * the property isRefreshing.
     */
    public final boolean isRefreshing() {
        return this.isRefreshing;
    }

    public final Boolean getSupportsHealthCards() {
        return this.supportsHealthCards;
    }

    public final DidDocument getUserDid() {
        return this.userDid;
    }

    public final DidDocument getConnectedDid() {
        return this.connectedDid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ProviderDetailInfo) {
            ProviderDetailInfo other = (ProviderDetailInfo) o;
            // Compares the ten fields in constructor order. Intrinsics.areEqual treats two nulls
            // as equal; isRefreshing is compared with plain ==.
            return Intrinsics.areEqual(this.user, other.user) && Intrinsics.areEqual(this.provider, other.provider)
                    && Intrinsics.areEqual(this.lastAuthLog, other.lastAuthLog) && Intrinsics.areEqual(this.patientResource, other.patientResource)
                    && Intrinsics.areEqual(this.lastDataSyncEventIdentifier, other.lastDataSyncEventIdentifier)
                    && Intrinsics.areEqual(this.lastNeedsAuthAuthLog, other.lastNeedsAuthAuthLog)
                    && this.isRefreshing == other.isRefreshing
                    && Intrinsics.areEqual(this.supportsHealthCards, other.supportsHealthCards)
                    && Intrinsics.areEqual(this.userDid, other.userDid) && Intrinsics.areEqual(this.connectedDid, other.connectedDid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds ten hashes as result * 31 + next, in constructor order. A null field adds 0,
        // isRefreshing adds 1 or 0, and int overflow wraps.
        int result = this.user != null ? this.user.hashCode() : 0;
        result = result * 31 + (this.provider != null ? this.provider.hashCode() : 0);
        result = result * 31 + (this.lastAuthLog != null ? this.lastAuthLog.hashCode() : 0);
        result = result * 31 + (this.patientResource != null ? this.patientResource.hashCode() : 0);
        result = result * 31 + (this.lastDataSyncEventIdentifier != null ? this.lastDataSyncEventIdentifier.hashCode() : 0);
        result = result * 31 + (this.lastNeedsAuthAuthLog != null ? this.lastNeedsAuthAuthLog.hashCode() : 0);
        result = result * 31 + (this.isRefreshing ? 1 : 0);
        result = result * 31 + (this.supportsHealthCards != null ? this.supportsHealthCards.hashCode() : 0);
        result = result * 31 + (this.userDid != null ? this.userDid.hashCode() : 0);
        result = result * 31 + (this.connectedDid != null ? this.connectedDid.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels the DID fields as userDID and connectedDID, whose capitals differ from the getter
        // and field names.
        return "ProviderDetailInfo(user=" + this.user + ", provider=" + this.provider + ", lastAuthLog=" + this.lastAuthLog
                + ", patientResource=" + this.patientResource
                + ", lastDataSyncEventIdentifier=" + this.lastDataSyncEventIdentifier
                + ", lastNeedsAuthAuthLog=" + this.lastNeedsAuthAuthLog + ", isRefreshing=" + this.isRefreshing
                + ", supportsHealthCards=" + this.supportsHealthCards + ", userDID=" + this.userDid
                + ", connectedDID=" + this.connectedDid + ")";
    }
}
