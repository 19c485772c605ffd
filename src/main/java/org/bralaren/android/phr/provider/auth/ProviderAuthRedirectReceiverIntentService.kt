/*
 * Receives the redirect that ends an AppAuth authorization flow and hands the outcome to a
 * SmartAuthorizationModel obtained from the service model factory. The companion builds success
 * and failure intents that target this service and tag them with a provider id and a user id.
 * onHandleIntent reads those ids back, along with the AppAuth response or exception carried by the
 * same intent, and forwards all four to the model. If an id is missing or cannot be parsed, it is
 * reported to the model as an authorization error and the intent goes no further.
 */
package org.bralaren.android.phr.provider.auth

import android.app.IntentService
import android.content.Context
import android.content.Intent
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.util.getServiceModelFactory

/**
 * The name passed to IntentService names its worker thread, and onHandleIntent runs there one
 * intent at a time.
 */
class ProviderAuthRedirectReceiverIntentService: IntentService("ProviderAuthRedirectReceiverIntentService") {


	companion object {

		fun createFailureIntent(
			context: Context,
			providerId: Identifier<DataProvider>,
			userId: Identifier<User>
		): Intent {
			return Intent(context, ProviderAuthRedirectReceiverIntentService::class.java).apply {
				// Both ids go into the action because Intent.filterEquals compares actions but not
				// extras, so wrapped PendingIntents for different provider and user pairs stay
				// distinct.
				action = "org.bralaren.android.phr.provider.action.FAILURE." + providerId + "." + userId
				putExtra("org.bralaren.android.phr.provider.extra.PROVIDER_ID", providerId.toString())
				putExtra("org.bralaren.android.phr.provider.extra.USER_ID", userId.toString())
			}
		}

		fun createSuccessIntent(
			context: Context,
			providerId: Identifier<DataProvider>,
			userId: Identifier<User>
		): Intent {
			return Intent(context, ProviderAuthRedirectReceiverIntentService::class.java).apply {
				// These extra keys must match the ones read in onHandleIntent, or parsing fails
				// there and the result is reported as an error.
				action = "org.bralaren.android.phr.provider.action.SUCCESS." + providerId + "." + userId
				putExtra("org.bralaren.android.phr.provider.extra.PROVIDER_ID", providerId.toString())
				putExtra("org.bralaren.android.phr.provider.extra.USER_ID", userId.toString())
			}
		}

	}

	override fun onHandleIntent(intent: Intent?) {
		val serviceModelFactory = getServiceModelFactory()
		val authService = getServiceModelFactory().createServiceModel(SmartAuthorizationModel::class.java)
		if(intent != null) {
			// Either value may be null; both are passed through unchanged, and the model decides
			// what they mean.
			val authResponse = AuthorizationResponse.fromIntent(intent)
			val authException = AuthorizationException.fromIntent(intent)
			// A missing extra makes !! throw, and the catch reports that the same way as a parse
			// failure.
			val providerId = try {
				Identifier.parse<DataProvider>(
					intent.getStringExtra("org.bralaren.android.phr.provider.extra.PROVIDER_ID")!!
				)
			} catch(t: Exception) {
				authService.onAuthorizationError(t)
				return
			}

			val userId = try {
				Identifier.parse<User>(
					intent.getStringExtra("org.bralaren.android.phr.provider.extra.USER_ID")!!
				)
			} catch(t: Exception) {
				authService.onAuthorizationError(t)
				return
			}
			// This is reached only when both ids parsed.
			authService.onAuthorizationResult(authResponse, authException, providerId, userId)
		}
	}
}
