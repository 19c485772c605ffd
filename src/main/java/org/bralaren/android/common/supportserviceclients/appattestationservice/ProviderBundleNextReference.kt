/*
 * A second bound callable over the companion's generateProviderBundleCallback. It has the same
 * name, owner, signature and invoke body as ProviderBundleMainReference, so both yield the same
 * provider-page callback. The companion given to FunctionReference is the receiver. invoke casts
 * it to Companion and passes the continuation through.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KClass

import org.bralaren.android.common.supportserviceclients.PaginatedResponseBundle
import org.bralaren.android.common.supportserviceclients.ServiceCallback

internal class ProviderBundleNextReference constructor(companion: AppAttestationServiceClient.Companion) : FunctionReference(1, companion),
    Function1<Continuation<PaginatedResponseBundle<ProviderDirectoryEntry>>, Any?> {
    override val name: String get() = "generateProviderBundleCallback"

    override fun getOwner(): KClass<AppAttestationServiceClient.Companion> = AppAttestationServiceClient.Companion::class

    /**
     * Describes a method that takes a Continuation and returns a ServiceCallback. Renaming or
     * retyping the target method means updating this string and name.
     */
    override fun getSignature()="generateProviderBundleCallback(Lkotlin/coroutines/Continuation;)Lorg/bralaren/android/common/supportserviceclients/ServiceCallback;"

    /**
     * receiver is the companion from the constructor, so the cast to Companion does not fail.
     */
    override fun invoke(continuation: Continuation<in PaginatedResponseBundle<ProviderDirectoryEntry>>): ServiceCallback<PaginatedResponseBundle<ProviderDirectoryEntry>> = (receiver as AppAttestationServiceClient.Companion).generateProviderBundleCallback(continuation)
}
