/*
 * Wraps the companion's generateAppInfoEntryBundleCallback as a one-argument function value, so it
 * can be passed wherever a Function1 over a page continuation is expected. FunctionReference(1,
 * companion) records the arity and keeps the companion as the bound receiver. name, owner and
 * signature describe the target for Kotlin reflection, and invoke casts the receiver back and
 * forwards the continuation.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KClass

import org.bralaren.android.common.supportserviceclients.PaginatedResponseBundle
import org.bralaren.android.common.supportserviceclients.ServiceCallback

internal class AppInfoEntryMainBundleReference constructor(companion: AppAttestationServiceClient.Companion) : FunctionReference(1, companion),
    Function1<Continuation<PaginatedResponseBundle<AppInfoEntry>>, Any?> {
    override val name: String get() = "generateAppInfoEntryBundleCallback"

    override fun getOwner(): KClass<AppAttestationServiceClient.Companion> = AppAttestationServiceClient.Companion::class

    /**
     * JVM descriptor for the target: it takes a Continuation and returns a ServiceCallback. It has
     * to match generateAppInfoEntryBundleCallback's parameters and return type.
     */
    override fun getSignature()="generateAppInfoEntryBundleCallback(Lkotlin/coroutines/Continuation;)Lorg/bralaren/android/common/supportserviceclients/ServiceCallback;"

    /**
     * The cast holds because the receiver is the Companion passed to the constructor.
     */
    override fun invoke(continuation: Continuation<in PaginatedResponseBundle<AppInfoEntry>>): ServiceCallback<PaginatedResponseBundle<AppInfoEntry>> = (receiver as AppAttestationServiceClient.Companion).generateAppInfoEntryBundleCallback(continuation)
}
