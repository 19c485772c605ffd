/*
 * Wraps the companion's generateProviderBundleCallback as a one-argument function value, so it can
 * be passed wherever a Function1 over a provider-page continuation is expected.
 * FunctionReference(1, companion) stores the arity and the bound companion. name, owner and
 * signature describe the target for Kotlin reflection, and invoke casts the receiver back and
 * forwards the continuation.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KClass

import org.bralaren.android.common.supportserviceclients.PaginatedResponseBundle
import org.bralaren.android.common.supportserviceclients.ServiceCallback

internal class ProviderBundleMainReference constructor(companion: AppAttestationServiceClient.Companion) : FunctionReference(1, companion),
    Function1<Continuation<PaginatedResponseBundle<ProviderDirectoryEntry>>, Any?> {
    override val name: String get() = "generateProviderBundleCallback"

    override fun getOwner(): KClass<AppAttestationServiceClient.Companion> = AppAttestationServiceClient.Companion::class

    /**
     * JVM descriptor for the target: it takes a Continuation and returns a ServiceCallback. It has
     * to match generateProviderBundleCallback's actual parameters and return type.
     */
    override fun getSignature()="generateProviderBundleCallback(Lkotlin/coroutines/Continuation;)Lorg/bralaren/android/common/supportserviceclients/ServiceCallback;"

    /**
     * The cast holds because the receiver is the Companion supplied to the constructor.
     */
    override fun invoke(continuation: Continuation<in PaginatedResponseBundle<ProviderDirectoryEntry>>): ServiceCallback<PaginatedResponseBundle<ProviderDirectoryEntry>> = (receiver as AppAttestationServiceClient.Companion).generateProviderBundleCallback(continuation)
}
