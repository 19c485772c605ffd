/*
 * Defines a closed family of checked authentication exceptions: the private constructor can be
 * reached only by the nested subclasses, so the five final types here are the only possible kinds
 * and callers can handle each by type. Each just carries a message.
 */
package org.bralaren.android.phr.provider.auth;

import androidx.annotation.NonNull;

public abstract class AuthException extends Exception{
    private AuthException(String message){
        super(message);
    }

    public final static class  RedirectException extends AuthException{
        public RedirectException(@NonNull String message) { super(message); }
    }

    public final static class ClientRegistrationException extends AuthException{
        public ClientRegistrationException(@NonNull String message) { super(message); }
    }

    public final static class ServerException extends AuthException{
        public ServerException(@NonNull String message) { super(message); }
    }

    public final static class TokenException extends AuthException{
        public TokenException(@NonNull String message) { super(message); }
    }

    public final static class ConfigurationException extends AuthException{
        public ConfigurationException(@NonNull String message) { super(message); }
    }
}
