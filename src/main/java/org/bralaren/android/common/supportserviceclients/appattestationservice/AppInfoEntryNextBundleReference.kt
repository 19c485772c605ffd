/*
 * A second bound callable over the companion's generateAppInfoEntryBundleCallback. Its name,
 * owner, signature and invoke body match AppInfoEntryMainBundleReference, so both produce the same
 * kind of page callback. The companion given to FunctionReference becomes the receiver. invoke
 * casts that receiver to Companion and passes the page continuation straight through.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KClass

import org.bralaren.android.common.supportserviceclients.PaginatedResponseBundle
import org.bralaren.android.common.supportserviceclients.ServiceCallback

internal class AppInfoEntryNextBundleReference constructor(companion: AppAttestationServiceClient.Companion) : FunctionReference(1, companion),
    Function1<Continuation<PaginatedResponseBundle<AppInfoEntry>>, Any?> {
    override val name: String get() = "generateAppInfoEntryBundleCallback"

    override fun getOwner(): KClass<AppAttestationServiceClient.Companion> = AppAttestationServiceClient.Companion::class

    /**
     * Describes a method that takes a Continuation and returns a ServiceCallback. Renaming or
     * retyping the target method means updating this string and name.
     */
    override fun getSignature()="generateAppInfoEntryBundleCallback(Lkotlin/coroutines/Continuation;)Lorg/bralaren/android/common/supportserviceclients/ServiceCallback;"

    /**
     * receiver is the companion handed to the constructor, so the cast to Companion does not fail.
     */
    override fun invoke(continuation: Continuation<in PaginatedResponseBundle<AppInfoEntry>>): ServiceCallback<PaginatedResponseBundle<AppInfoEntry>> = (receiver as AppAttestationServiceClient.Companion).generateAppInfoEntryBundleCallback(continuation)
}
