package org.bralaren.android.phr.viewmodel

import android.content.ContentProvider
import org.bralaren.android.phr.PHRApplication

/**
 * Lets the content providers ask for their factory as WorkerFactoryProvider.getWmFactory(this).
 */
object WorkerFactoryProvider {
    fun getWmFactory(provider: ContentProvider): ViewModelFactory = provider.getWmFactory()
}

/**
 * Builds a [ViewModelFactory] from the repositories held by the [PHRApplication]
 */
fun ContentProvider.getWmFactory(): ViewModelFactory {
    // The cast throws if context is null (before the provider is attached) or is not a
    // PHRApplication, so call this only once the provider is running.
    val userRepo = (context as PHRApplication).userRepository
    val exportRepo = (context as PHRApplication).exportRecordsRepository
    val interappRepo = (context as PHRApplication).interappRepository
    val dataGroupRepo = (context as PHRApplication).dataGroupRepository
    val logRepo = (context as PHRApplication).logRepository
    val errorLogger = (context as PHRApplication).errorLogger

    return ViewModelFactory(
        userRepo,
        exportRepo,
        interappRepo,
        dataGroupRepo,
        logRepo,
        errorLogger
    )
}
