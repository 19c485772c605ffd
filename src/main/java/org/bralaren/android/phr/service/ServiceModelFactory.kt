/*
 * Builds, by requested class, the service models that services ask for, wiring each one with use
 * cases and helpers made from the repositories given to the constructor. createServiceModel checks
 * the requested class against three known models, builds a new instance with its collaborators,
 * and casts it to the requested type. Any other class raises IllegalArgumentException. The factory
 * keeps no state beyond its constructor arguments, so every call returns a new model that shares
 * those same repository instances with models built earlier. The authorization model uses only the
 * data provider repository, the identity token model uses only the identity token repository, and
 * the interapp model draws on all eleven constructor arguments.
 */
package org.bralaren.android.phr.service

import org.bralaren.android.common.interapp.identitytoken.data.repository.IdentityTokenRepository
import org.bralaren.android.common.interapp.identitytoken.domain.GetAppIdentityTokenUseCase
import org.bralaren.android.common.interapp.identitytoken.domain.GetMyIdentityTokenUseCase
import org.bralaren.android.common.interapp.identitytoken.service.IdentityTokenServiceModel
import org.bralaren.android.common.service.ServiceModel
import org.bralaren.android.common.service.ServiceModelProvider
import org.bralaren.android.common.time.provider.TimeProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.rootdetection.RootDetectionRepository
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.DataFetchFacade
import org.bralaren.android.phr.model.RootDetectionChecker
import org.bralaren.android.phr.datasync.ObserveDataSyncEvents
import org.bralaren.android.phr.domain.user.GetCurrentUserUseCase
import org.bralaren.android.phr.domain.user.HasPrimaryUserUseCase
import org.bralaren.android.phr.domain.interapp.UpdateConnectionUseCase
import org.bralaren.android.phr.interapp.AuthorizationRequestFetcher
import org.bralaren.android.phr.interapp.AuthorizationResponseCodeFetcher
import org.bralaren.android.phr.interapp.AuthorizationUrlBuilder
import org.bralaren.android.phr.interapp.ClientApplicationFetcher
import org.bralaren.android.phr.interapp.ConnectionCloseUseCase
import org.bralaren.android.phr.interapp.ConnectionFetcher
import org.bralaren.android.phr.interapp.ConnectionJwtFetcher
import org.bralaren.android.phr.interapp.ConnectionKeyFinder
import org.bralaren.android.phr.interapp.ConnectionNotificationUpdater
import org.bralaren.android.phr.interapp.ConnectionUrlResolver
import org.bralaren.android.phr.interapp.DataQueryFetcher
import org.bralaren.android.phr.interapp.DataQueryRequestLogCreator
import org.bralaren.android.phr.interapp.DataSharingModeProvider
import org.bralaren.android.phr.interapp.ExternalIdLookup
import org.bralaren.android.phr.interapp.GetAllowedScopesForClientApplicationUseCase
import org.bralaren.android.phr.interapp.GetConnectionScopesUseCase
import org.bralaren.android.phr.interapp.InterappConnectionCreator
import org.bralaren.android.phr.interapp.InterappEnabledChecker
import org.bralaren.android.phr.interapp.SaveClientAppInterfaceElementsUseCase
import org.bralaren.android.phr.data.interapp.dao.SingleAuthorizationLaunchRequestDao
import org.bralaren.android.phr.interapp.InterappStateChecker
import org.bralaren.android.phr.interapp.NonceJwtFetcher
import org.bralaren.android.phr.interapp.NotificationSubscriptionsJwtFetcher
import org.bralaren.android.phr.interapp.ValidateDataQueryUseCase
import org.bralaren.android.phr.provider.auth.SmartAuthorizationModel
import org.bralaren.android.phr.selectprovider.AuthFailureReporter
import org.bralaren.android.phr.selectprovider.CheckWhenProviderCanBeSynced
import org.bralaren.android.phr.selectprovider.GetAuthenticatedProvidersAndUsersUseCase
import org.bralaren.android.phr.screenlock.usecase.PasscodeSetChecker
import org.bralaren.android.phr.service.interapp.InterappServiceModel
import org.bralaren.android.phr.sync.DataGroupActivator
import org.bralaren.android.phr.sync.DataGroupReader

class ServiceModelFactory(
	private val screenLockRepository: ScreenLockRepository,
	private val userRepository: UserRepository,
	private val dataProviderRepository: SMARTDataProviderRepository,
	private val identityTokenRepository: IdentityTokenRepository,
	private val interappRepository: InterappRepository,
	private val dataGroupRepository: DataGroupRepository,
	private val rootDetectionRepository: RootDetectionRepository,
	private val logRepository: LogRepository,
	private val dataFetchManager: org.bralaren.android.phr.worker.datafetch.FetchManager,
	private val timeProvider: TimeProvider,
	private val singleAuthorizationLaunchRequestDao: SingleAuthorizationLaunchRequestDao,
): ServiceModelProvider.Factory {

	/**
	 * Each test is true when the requested class is the model's own class or one of its
	 * supertypes. A supertype that several models share is therefore answered by whichever branch
	 * comes first, so reordering the branches changes which model such a request gets.
	 */
	override fun <T : ServiceModel?> createServiceModel(modelClass: Class<T>): T {

		val model = if(modelClass.isAssignableFrom(SmartAuthorizationModel::class.java)) {
			// AuthFailureReporter is this model's only collaborator, and it is built on the data
			// provider repository.
			SmartAuthorizationModel(
				AuthFailureReporter(dataProviderRepository)
			)
		} else if (modelClass.isAssignableFrom(IdentityTokenServiceModel::class.java)) {
			// This model gets GetMyIdentityTokenUseCase, while the interapp model gets
			// GetAppIdentityTokenUseCase; both are built on the same identityTokenRepository.
			IdentityTokenServiceModel(
				GetMyIdentityTokenUseCase(
					identityTokenRepository
				)
			)
		} else if (modelClass.isAssignableFrom(InterappServiceModel::class.java)) {
			// All arguments are positional and must match the constructor order exactly. For
			// example, the literal false sits between InterappStateChecker and
			// InterappEnabledChecker, so inserting or removing an argument before it shifts every
			// argument after it. Many helpers are separate objects wrapping the same
			// interappRepository instance, so state they keep in that repository is seen by all of
			// them. ConnectionCloseUseCase takes both the interapp and data group repositories.
			// The DAO is passed directly rather than through a helper.
			InterappServiceModel(
				ExternalIdLookup(interappRepository),
				NonceJwtFetcher(interappRepository),
				GetAppIdentityTokenUseCase(identityTokenRepository),
				AuthorizationUrlBuilder(interappRepository),
				PasscodeSetChecker(screenLockRepository),
				HasPrimaryUserUseCase(userRepository),
				AuthorizationResponseCodeFetcher(interappRepository),
				AuthorizationRequestFetcher(interappRepository),
				InterappConnectionCreator(interappRepository),
				ConnectionFetcher(interappRepository),
				DataGroupActivator(dataGroupRepository),
				ConnectionKeyFinder(interappRepository),
				GetCurrentUserUseCase(userRepository),
				ConnectionJwtFetcher(interappRepository),
				DataQueryFetcher(interappRepository),
				GetConnectionScopesUseCase(interappRepository),
				ValidateDataQueryUseCase(interappRepository),
				DataQueryRequestLogCreator(logRepository),
				DataSharingModeProvider(interappRepository),
				ClientApplicationFetcher(interappRepository),
				GetAllowedScopesForClientApplicationUseCase(interappRepository),
				ConnectionCloseUseCase(interappRepository, dataGroupRepository),
				DataGroupReader(dataGroupRepository),
				UpdateConnectionUseCase(interappRepository),
				RootDetectionChecker(rootDetectionRepository),
				ConnectionUrlResolver(interappRepository),
				InterappStateChecker(interappRepository),
				false,
				InterappEnabledChecker(interappRepository),
				NotificationSubscriptionsJwtFetcher(interappRepository),
				ConnectionNotificationUpdater(interappRepository),
				DataFetchFacade(dataFetchManager),
				GetAuthenticatedProvidersAndUsersUseCase(logRepository, dataProviderRepository),
				CheckWhenProviderCanBeSynced(logRepository, dataProviderRepository, timeProvider),
				ObserveDataSyncEvents(logRepository),
				SaveClientAppInterfaceElementsUseCase(interappRepository),
				singleAuthorizationLaunchRequestDao
			)
		} else {
			// Only the three classes above are supported, and the exception message names the
			// class that was requested.
			throw IllegalArgumentException("Unknown ServiceModel class: ${modelClass.name}")
		}

		// The branch test ensures the built model is an instance of modelClass, so this unchecked
		// cast returns an object of the type the caller asked for.
		@Suppress("UNCHECKED_CAST")
		return model as T
	}
}
