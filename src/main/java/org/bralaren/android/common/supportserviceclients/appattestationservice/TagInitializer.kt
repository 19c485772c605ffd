package org.bralaren.android.common.supportserviceclients.appattestationservice

import kotlin.jvm.internal.Lambda

/** Supplies the value of the companion's TAG. */
internal object TagInitializer : Lambda<String>(0), Function0<String> {
	/**
	 * The result tracks the client class's simple name, so renaming AppAttestationServiceClient
	 * changes the TAG text.
	 */
	override fun invoke(): String = AppAttestationServiceClient::class.java.simpleName
}
