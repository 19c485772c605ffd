/*
 * Bundles six values into one immutable object: a launch request, an optional existing connection,
 * the requested scopes, a sharing mode, a user, and an optional client-app bundle. The constructor
 * rejects null for the request, scopes, sharing mode and user. The connection and the client-app
 * bundle may be null. Equality, hashing and the string form all use the same six fields in the
 * same order, so two models built from equal parts compare equal and hash alike.
 */
package org.bralaren.android.phr.ui.authorization;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.common.interapp.scope.Scope;
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.models.DataSharingMode;
import org.bralaren.android.phr.data.user.User;

public final class AuthorizationConsentDataModel {
    private final AuthorizationLaunchRequest authRequest;
    /**
     * May be null, so readers of getExistingConnection must handle the absent case.
     */
    private final Connection existingConnection;
    private final Set<Scope> requestedScopes;
    private final DataSharingMode dataSharingMode;
    private final User user;
    /**
     * May be null, like existingConnection; a null here counts as 0 in hashCode and prints as
     * "null" in toString.
     */
    private final ClientAppWithAllowedScopesAndDisplayTitles clientAppWithScopes;

    public final AuthorizationLaunchRequest getAuthRequest() {
        return this.authRequest;
    }

    public final ClientAppWithAllowedScopesAndDisplayTitles getClientAppWithScopes() {
        return this.clientAppWithScopes;
    }

    public final DataSharingMode getDataSharingMode() {
        return this.dataSharingMode;
    }

    public final Connection getExistingConnection() {
        return this.existingConnection;
    }

    public final Set<Scope> getRequestedScopes() {
        return this.requestedScopes;
    }

    /**
     * Two models are equal only when all six fields match. Each pair is compared with
     * null-tolerant equality, so two null connections count as equal. The same instance
     * short-circuits to true, and an object of any other type gives false.
     */
    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof AuthorizationConsentDataModel) {
                AuthorizationConsentDataModel that = (AuthorizationConsentDataModel)other;
                if(Intrinsics.areEqual(this.authRequest, that.authRequest) && Intrinsics.areEqual(this.existingConnection, that.existingConnection) && Intrinsics.areEqual(this.requestedScopes, that.requestedScopes) && Intrinsics.areEqual(this.dataSharingMode, that.dataSharingMode) && Intrinsics.areEqual(this.user, that.user) && Intrinsics.areEqual(this.clientAppWithScopes, that.clientAppWithScopes)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final User getUser() {
        return this.user;
    }

    /**
     * Folds the field hashes left to right as result = (result + h) * 31, adding the last field
     * without a final multiply and counting nulls as 0. For example, field hashes 1, 0, 0, 0, 0, 2
     * give 1 * 31^5 + 2 = 28629153. Int overflow simply wraps, which a hash code tolerates.
     */
    public int hashCode() {
        AuthorizationLaunchRequest authRequest = this.authRequest;
        int lastHash = 0;
        int result = (authRequest != null?authRequest.hashCode():0) * 31;
        Connection existingConnection = this.existingConnection;
        result = (result + (existingConnection != null?existingConnection.hashCode():0)) * 31;
        Set<Scope> requestedScopes = this.requestedScopes;
        result = (result + (requestedScopes != null?requestedScopes.hashCode():0)) * 31;
        DataSharingMode dataSharingMode = this.dataSharingMode;
        result = (result + (dataSharingMode != null?dataSharingMode.hashCode():0)) * 31;
        User user = this.user;
        result = (result + (user != null?user.hashCode():0)) * 31;
        ClientAppWithAllowedScopesAndDisplayTitles clientAppWithScopes = this.clientAppWithScopes;
        if(clientAppWithScopes != null) {
            lastHash = clientAppWithScopes.hashCode();
        }

        return result + lastHash;
    }

    public String toString() {
        // The last field is printed under the label
        // clientApplicationWithAllowedScopesAndDisplayTitles, not under its field name, so search
        // log output by that label.
        return "AuthorizationConsentDataModel(authRequest=" + this.authRequest + ", existingConnection=" + this.existingConnection + ", requestedScopes=" + this.requestedScopes + ", dataSharingMode=" + this.dataSharingMode + ", user=" + this.user + ", clientApplicationWithAllowedScopesAndDisplayTitles=" + this.clientAppWithScopes + ")";
    }

    /**
     * Four of the parameters are checked in order, and the first null one raises an exception
     * naming it; existingConnection and clientAppWithScopes are stored unchecked. The scope set is
     * kept by reference, so changing it later changes this model's equality and hash.
     */
    public AuthorizationConsentDataModel(AuthorizationLaunchRequest authRequest, Connection existingConnection, Set<Scope> requestedScopes, DataSharingMode dataSharingMode, User user, ClientAppWithAllowedScopesAndDisplayTitles clientAppWithScopes) {
        Intrinsics.checkParameterIsNotNull(authRequest, "authRequest");
        Intrinsics.checkParameterIsNotNull(requestedScopes, "requestedScopes");
        Intrinsics.checkParameterIsNotNull(dataSharingMode, "dataSharingMode");
        Intrinsics.checkParameterIsNotNull(user, "user");
        this.authRequest = authRequest;
        this.existingConnection = existingConnection;
        this.requestedScopes = requestedScopes;
        this.dataSharingMode = dataSharingMode;
        this.user = user;
        this.clientAppWithScopes = clientAppWithScopes;
    }

}
