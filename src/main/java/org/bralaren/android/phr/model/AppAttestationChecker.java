/*
 * Inverts the attestation service client's answer, so true means the app is not attested for the
 * given context.
 */
package org.bralaren.android.phr.model;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient;

public final class AppAttestationChecker {
    public final boolean isNotAttested(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return !AppAttestationServiceClient.Companion.isAttested(context);
    }
}
