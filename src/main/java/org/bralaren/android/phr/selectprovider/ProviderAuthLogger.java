/*
 * Records provider authorization outcomes as ProviderAuthLog entries, each stamped with
 * synchronized time and saved through the log repository. The success and failure entry points
 * both go through one shared builder that sets the result status string.
 */
package org.bralaren.android.phr.selectprovider;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.common.time.SynchronizedTime;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog;
import org.bralaren.android.phr.data.user.User;

public final class ProviderAuthLogger {
    public ProviderAuthLogger(LogRepository logRepository) {
        Intrinsics.checkNotNullParameter(logRepository, "logRepository");
        this.logRepository = logRepository;
    }

    /**
     * Package-private, so the public success and failure methods are the supported entry points.
     */
    final Object logAuthEvent(Identifier<User> userId,
            Identifier<DataProvider> providerId,
            DataProviderAuthStatus status,
            String resultStatus,
            String resultText,
            kotlin.coroutines.Continuation<? super kotlin.Unit> $completion) {

        // Time comes from SynchronizedTime rather than the device clock, and it is read when the
        // log is built, not when it is saved.
        Date currentTime = SynchronizedTime.Companion.getTime();
        // ProviderAuthLog takes providerId before userId, the reverse of this method's parameters.
        ProviderAuthLog log =
                new ProviderAuthLog(providerId, userId, currentTime, status, resultStatus, resultText);
        // The result is returned as-is when it is identical to kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED(). Any other result
        // becomes kotlin.Unit.INSTANCE.
        Object result = logRepository.saveProviderAuthLog(log, $completion);
        return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : kotlin.Unit.INSTANCE;
    }

    public final Object logAuthFailure(Identifier<User> userId,
            Identifier<DataProvider> providerId,
            DataProviderAuthStatus status,
            String errorStatus,
            kotlin.coroutines.Continuation<? super kotlin.Unit> continuation) {
        // Stores the literal status "failure" with errorStatus as the result text.
        Object result = logAuthEvent(userId, providerId, status, "failure", errorStatus, continuation);
        // logAuthEvent already maps a finished result to Unit, so this repeat check only passes
        // the suspended marker through.
        return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : kotlin.Unit.INSTANCE;
    }

    public final Object logAuthSuccess(Identifier<User> userId,
            Identifier<DataProvider> providerId,
            DataProviderAuthStatus status,
            kotlin.coroutines.Continuation<? super kotlin.Unit> $completion) {
        // Stores the literal status "success" with no result text.
        Object result = logAuthEvent(userId, providerId, status, "success", null, $completion);
        return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : kotlin.Unit.INSTANCE;
    }

    private final LogRepository logRepository;
}
