/*
 * Holds four required strings, a token, a client app id, an authorization identifier and an
 * authorization source, as one immutable value with field-wise equality, hashing and a string
 * form. Every constructor argument is checked for null, so each getter returns a non-null string.
 */
package org.bralaren.android.phr.ui.authorization;

import kotlin.jvm.internal.Intrinsics;

public final class AuthorizationIntentFields {
    private final String token;
    private final String clientAppId;
    private final String authorizationIdentifier;
    private final String authorizationSource;

    public final String getAuthorizationIdentifier() {
        return this.authorizationIdentifier;
    }

    public final String getAuthorizationSource() {
        return this.authorizationSource;
    }

    public final String getClientAppId() {
        return this.clientAppId;
    }

    public final String getToken() {
        return this.token;
    }

    /**
     * Each of the four strings must match by String equality; the same instance short-circuits to
     * true, and any other type gives false.
     */
    public boolean equals(Object other) {
        if(this != other) {
            if(other instanceof AuthorizationIntentFields) {
                AuthorizationIntentFields that = (AuthorizationIntentFields)other;
                if(Intrinsics.areEqual(this.token, that.token) && Intrinsics.areEqual(this.clientAppId, that.clientAppId) && Intrinsics.areEqual(this.authorizationIdentifier, that.authorizationIdentifier) && Intrinsics.areEqual(this.authorizationSource, that.authorizationSource)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Combines the four string hashes as ((t * 31 + c) * 31 + i) * 31 + s. With hashes 1, 2, 3 and
     * 4 this gives 29791 + 1922 + 93 + 4 = 31810. Overflow wraps silently.
     */
    public int hashCode() {
        String value = this.token;
        int lastHash = 0;
        int result = (value != null?value.hashCode():0) * 31;
        value = this.clientAppId;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.authorizationIdentifier;
        result = (result + (value != null?value.hashCode():0)) * 31;
        value = this.authorizationSource;
        if(value != null) {
            lastHash = value.hashCode();
        }

        return result + lastHash;
    }

    public String toString() {
        return "AuthorizationIntentFields(token=" + this.token + ", clientAppId=" + this.clientAppId + ", authorizationIdentifier=" + this.authorizationIdentifier + ", authorizationSource=" + this.authorizationSource + ")";
    }

    /**
     * Arguments are checked in declaration order, so when several are null the exception names the
     * first of them, starting with token.
     */
    public AuthorizationIntentFields(String token, String clientAppId, String authorizationIdentifier, String authorizationSource) {
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(clientAppId, "clientAppId");
        Intrinsics.checkParameterIsNotNull(authorizationIdentifier, "authorizationIdentifier");
        Intrinsics.checkParameterIsNotNull(authorizationSource, "authorizationSource");
        this.token = token;
        this.clientAppId = clientAppId;
        this.authorizationIdentifier = authorizationIdentifier;
        this.authorizationSource = authorizationSource;
    }
}
