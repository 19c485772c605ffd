/*
 * Holds an app id, a connection type, a set of scopes, the current user, a list of data access
 * events and optional interface elements, each in a final field set only by the constructor. The
 * constructor rejects null for every value except the interface elements. equals, hashCode and
 * toString each walk the six fields in declared order, so two instances built from equal arguments
 * compare equal and hash alike. The set and list are stored as passed, so changes made through the
 * caller's references show through the getters and alter equality.
 */
package org.bralaren.android.phr.appauthorization;

import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.common.interapp.scope.Scope;
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements;
import org.bralaren.android.phr.data.interapp.models.ConnectionType;
import org.bralaren.android.phr.data.user.User;

public final class AppDetailInfo {

    /**
     * clientAppInterfaceElements is the only argument not passed through Intrinsics.checkNotNullParameter, so it can be null.
     * equals, hashCode and toString all allow for that.
     */
    public AppDetailInfo(String appId,
                         ConnectionType connectionType,
                         Set<Scope> scopes,
                         User currentUser,
                         List<DataAccessEvent> dataAccessEvents,
                         ClientApplicationInterfaceElements clientAppInterfaceElements) {
        // Intrinsics.checkNotNullParameter throws at once on null and names the parameter in its
        // message, so a bad argument fails here rather than later inside equals or toString.
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(connectionType, "connectionType");
        Intrinsics.checkNotNullParameter(scopes, "scopes");
        Intrinsics.checkNotNullParameter(currentUser, "currentUser");
        Intrinsics.checkNotNullParameter(dataAccessEvents, "dataAccessEvents");

        // No defensive copy is made: the set and list passed in are the very objects the getters
        // later return.
        this.appId = appId;
        this.connectionType = connectionType;
        this.scopes = scopes;
        this.currentUser = currentUser;
        this.dataAccessEvents = dataAccessEvents;
        this.clientAppInterfaceElements = clientAppInterfaceElements;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final ClientApplicationInterfaceElements getClientApplicationInterfaceElements() {
        return this.clientAppInterfaceElements;
    }

    public final ConnectionType getConnectionType() {
        return this.connectionType;
    }

    public final List<DataAccessEvent> getDataAccessEvents() {
        return this.dataAccessEvents;
    }

    public final Set<Scope> getScopes() {
        return this.scopes;
    }

    /**
     * Checks identity first, then type, then every field through Intrinsics.areEqual, which
     * handles null on either side. Scopes compare as sets, so element order is ignored, while
     * dataAccessEvents compare as lists, so [e1, e2] and [e2, e1] differ.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AppDetailInfo) {
                AppDetailInfo that = (AppDetailInfo) other;
                if (Intrinsics.areEqual(this.appId, that.appId)
                        && Intrinsics.areEqual(this.connectionType, that.connectionType)
                        && Intrinsics.areEqual(this.scopes, that.scopes)
                        && Intrinsics.areEqual(this.currentUser, that.currentUser)
                        && Intrinsics.areEqual(this.dataAccessEvents, that.dataAccessEvents)
                        && Intrinsics.areEqual(this.clientAppInterfaceElements, that.clientAppInterfaceElements)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Combines the field hashes with the multiply-by-31 scheme in declared order: with hashes a,
     * c, s, u, e and x the result is ((((a*31 + c)*31 + s)*31 + u)*31 + e)*31 + x, wrapping
     * silently on int overflow. Because it covers the same fields as equals, equal instances hash
     * alike.
     */
    @Override
    public int hashCode() {
        String appIdValue = this.appId;
        // Starts at zero and stays zero when the interface elements are null, which is what the
        // final sum then adds.
        int elementsHash = 0;
        int result = (appIdValue != null ? appIdValue.hashCode() : 0) * 31;
        ConnectionType connectionTypeValue = this.connectionType;
        result = (result + (connectionTypeValue != null ? connectionTypeValue.hashCode() : 0)) * 31;
        Set<Scope> scopesValue = this.scopes;
        result = (result + (scopesValue != null ? scopesValue.hashCode() : 0)) * 31;
        User userValue = this.currentUser;
        result = (result + (userValue != null ? userValue.hashCode() : 0)) * 31;
        List<DataAccessEvent> eventsValue = this.dataAccessEvents;
        result = (result + (eventsValue != null ? eventsValue.hashCode() : 0)) * 31;
        ClientApplicationInterfaceElements elementsValue = this.clientAppInterfaceElements;
        // Null is expected here, because this field is never passed through Intrinsics.checkNotNullParameter.
        if (elementsValue != null) {
            elementsHash = elementsValue.hashCode();
        }

        return result + elementsHash;
    }

    /**
     * Prints every field, currentUser included; a null interface-elements field appears as the
     * text null through string concatenation.
     */
    @Override
    public String toString() {
        return "AppDetailInfo(appId="
                + this.appId
                + ", connectionType="
                + this.connectionType
                + ", scopes="
                + this.scopes
                + ", currentUser="
                + this.currentUser
                + ", dataAccessEvents="
                + this.dataAccessEvents
                + ", clientAppInterfaceElements="
                + this.clientAppInterfaceElements
                + ")";
    }

    /**
     * All six fields are final and assigned only in the constructor, so an instance never changes
     * which objects it refers to.
     */
    private final String appId;
    private final ConnectionType connectionType;
    private final Set<Scope> scopes;
    private final User currentUser;
    private final List<DataAccessEvent> dataAccessEvents;
    private final ClientApplicationInterfaceElements clientAppInterfaceElements;
}
