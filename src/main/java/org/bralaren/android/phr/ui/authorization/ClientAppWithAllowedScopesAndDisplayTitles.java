/*
 * Pairs a client application with a set of allowed scopes and a map from scope to a custom title,
 * as one immutable value. All three parts are required at construction. Equality and hashing cover
 * all three. Only the application and the title map have getters; the scope set is otherwise seen
 * only through equals, hashCode and toString.
 */
package org.bralaren.android.phr.ui.authorization;

import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.common.interapp.scope.Scope;
import org.bralaren.android.phr.data.interapp.models.ClientApplication;

public final class ClientAppWithAllowedScopesAndDisplayTitles {
    private final ClientApplication clientApplication;
    private final Set<Scope> allowedScopes;
    /**
     * Nothing in this class ties this map's keys to allowedScopes; the two are stored
     * independently.
     */
    private final Map<Scope, String> allowedScopesCustomTitles;

    public final Map<Scope, String> getAllowedScopesCustomTitles() {
        return this.allowedScopesCustomTitles;
    }

    public final ClientApplication getClientApplication() {
        return this.clientApplication;
    }

    /**
     * Equal only when the application, the scope set and the title map all match. For the set and
     * the map, this follows the standard collection contracts, so iteration order does not matter.
     */
    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof ClientAppWithAllowedScopesAndDisplayTitles) {
                ClientAppWithAllowedScopesAndDisplayTitles that = (ClientAppWithAllowedScopesAndDisplayTitles)other;
                if(Intrinsics.areEqual(this.clientApplication, that.clientApplication) && Intrinsics.areEqual(this.allowedScopes, that.allowedScopes) && Intrinsics.areEqual(this.allowedScopesCustomTitles, that.allowedScopesCustomTitles)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Computes (app * 31 + scopes) * 31 + titles. For example, hashes 2, 3 and 4 give (62 + 3) *
     * 31 + 4 = 2019. By their contracts, set and map hashes are sums over elements, so two equal
     * collections hash the same whatever their order.
     */
    public int hashCode() {
        ClientApplication clientApplication = this.clientApplication;
        int lastHash = 0;
        int result = (clientApplication != null?clientApplication.hashCode():0) * 31;
        Set<Scope> allowedScopes = this.allowedScopes;
        result = (result + (allowedScopes != null?allowedScopes.hashCode():0)) * 31;
        Map<Scope, String> allowedScopesCustomTitles = this.allowedScopesCustomTitles;
        if(allowedScopesCustomTitles != null) {
            lastHash = allowedScopesCustomTitles.hashCode();
        }

        return result + lastHash;
    }

    public String toString() {
        return "ClientAppWithAllowedScopesAndDisplayTitles(clientApplication=" + this.clientApplication + ", allowedScopes=" + this.allowedScopes + ", allowedScopesCustomTitles=" + this.allowedScopesCustomTitles + ")";
    }

    /**
     * The set and the map are stored by reference, so mutating them afterwards changes this
     * object's equality and hash.
     */
    public ClientAppWithAllowedScopesAndDisplayTitles(ClientApplication clientApplication, Set<Scope> allowedScopes, Map<Scope, String> allowedScopesCustomTitles) {
        Intrinsics.checkParameterIsNotNull(clientApplication, "clientApplication");
        Intrinsics.checkParameterIsNotNull(allowedScopes, "allowedScopes");
        Intrinsics.checkParameterIsNotNull(allowedScopesCustomTitles, "allowedScopesCustomTitles");
        this.clientApplication = clientApplication;
        this.allowedScopes = allowedScopes;
        this.allowedScopesCustomTitles = allowedScopesCustomTitles;
    }
}
