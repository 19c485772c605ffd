/*
 * Records a user's consent for a client app and exchanges it for an authorization code string. The
 * single invoke makes two repository calls in a fixed order. It first creates an
 * AuthorizationConsent from the launch request's app id and the user's response, scopes, sharing
 * mode, validation and initiator. It then passes that consent, with the launch request and read
 * data group id, to the repository to produce the code. The order cannot be swapped, because the
 * consent is an input to the code call.
 */
package org.bralaren.android.phr.interapp

import org.bralaren.android.common.interapp.UserAuthorizationResponse
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation
import org.bralaren.android.phr.data.interapp.models.DataSharingMode
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.user.User

class GenerateAuthorizationResponseCodeTokenUseCase(
    private val interappRepository: InterappRepository
) {
    suspend operator fun invoke(
        authorizationLaunchRequest: AuthorizationLaunchRequest,
        userIdentifier: Identifier<User>,
        readDataGroupIdentifier: Identifier<ReadDataGroup>,
        userAuthorizationResponse: UserAuthorizationResponse,
        consentedScopes: ScopeRequest,
        userAuthorizedDataSharingMode: DataSharingMode,
        applicationValidation: ClientApplicationValidation,
        authorizationConsentInitiator: AuthorizationConsent.Initiator
    ): String {
        // The app id from the launch request becomes the consent's client id. The encrypted record
        // identifiers are passed as an empty set.
        val authorizationConsent = interappRepository.createAuthorizationConsent(
            clientId = authorizationLaunchRequest.appId,
            userIdentifier = userIdentifier,
            encryptedRecordIdentifiers = setOf(),
            userResponse = userAuthorizationResponse,
            scopeRequest = consentedScopes,
            dataSharingMode = userAuthorizedDataSharingMode,
            validation = applicationValidation,
            initiator = authorizationConsentInitiator
        )

        // The string the repository returns is handed back unchanged. Nothing here catches errors,
        // so a failure in either repository call reaches the caller.
        return interappRepository.createAuthorizationCode(
            authorizationLaunchRequest,
            authorizationConsent,
            readDataGroupIdentifier
        )
    }
}
