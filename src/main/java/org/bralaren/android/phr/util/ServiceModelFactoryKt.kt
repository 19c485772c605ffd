/*
 * Builds a ServiceModelFactory for an Android Service from repositories, a DAO, a time provider
 * and a data fetch worker held by the application object. Every dependency is read by casting
 * applicationContext to PHRApplication, so this only works when the app's Application class is
 * PHRApplication; otherwise the first cast throws ClassCastException.
 */
package org.bralaren.android.phr.util

import android.app.Service
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.service.ServiceModelFactory

/**
 * Each call constructs a new factory and fetches the dependencies again; nothing is cached here.
 */
fun Service.getServiceModelFactory(): ServiceModelFactory {
    val userRepository = (applicationContext as PHRApplication).userRepository
    val screenLockRepository = (applicationContext as PHRApplication).screenLockRepository
    val dataProviderRepository = (applicationContext as PHRApplication).smartDataProviderRepository
    val identityTokenRepository = (applicationContext as PHRApplication).identityTokenRepository
    val dataGroupRepository = (applicationContext as PHRApplication).dataGroupRepository
    val interappRepository = (applicationContext as PHRApplication).interappRepository
    val rootDetectionRepository = (applicationContext as PHRApplication).rootDetectionRepository
    val logRepository = (applicationContext as PHRApplication).logRepository
    val dataFetchManager = (applicationContext as PHRApplication).dataFetchWorker
    val timeProvider = (applicationContext as PHRApplication).timeProvider
    val singleAuthorizationLaunchRequestDao = (applicationContext as PHRApplication).singleAuthorizationLaunchRequestDao

    // Arguments are passed by position, so this order, not the order of the reads above, decides
    // which value reaches which constructor parameter; screen lock comes before user, and interapp
    // before data group.
    return ServiceModelFactory(
        screenLockRepository,
        userRepository,
        dataProviderRepository,
        identityTokenRepository,
        interappRepository,
        dataGroupRepository,
        rootDetectionRepository,
        logRepository,
        dataFetchManager,
        timeProvider,
        singleAuthorizationLaunchRequestDao
    )
}
