/*
 * Forwards the outcome of a SMART authorization attempt to an AuthFailureReporter and does no
 * handling of its own.
 */
package org.bralaren.android.phr.provider.auth;

import androidx.annotation.NonNull;

import net.openid.appauth.AuthorizationResponse;

import org.bralaren.android.common.service.ServiceModel;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.user.User;
import org.bralaren.android.phr.selectprovider.AuthFailureReporter;

public final class SmartAuthorizationModel extends ServiceModel {

    @NonNull
    private final AuthFailureReporter setAuthorizationResponseUseCase;

    public SmartAuthorizationModel(@NonNull AuthFailureReporter setSMARTAuthorizationResponseUseCase){
        this.setAuthorizationResponseUseCase = setSMARTAuthorizationResponseUseCase;
    }

    /**
     * The response and error are not annotated and are passed through unchanged with the provider
     * and user ids, leaving reportAuthFailure to decide from them whether the attempt failed.
     */
    public void onAuthorizationResult(AuthorizationResponse response, Exception error,
                                      @NonNull Identifier<DataProvider> providerId,
                                      @NonNull Identifier<User> userId){
        setAuthorizationResponseUseCase.reportAuthFailure(response,error,providerId,userId);
    }

    /**
     * Takes no provider or user id, so the reporter gets only the exception.
     */
    public void onAuthorizationError(@NonNull Exception exception){
        setAuthorizationResponseUseCase.reportError(exception);
    }
}
