package org.bralaren.android.phr.selectprovider;

import java.util.Date;

import kotlin.a0.c.k;

import org.bralaren.android.common.time.SynchronizedTime;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog;
import org.bralaren.android.phr.data.user.User;

public final class ProviderAuthLogger {
    public ProviderAuthLogger(LogRepository logRepository) {
        k.c(logRepository, "logRepository");
        this.logRepository = logRepository;
    }

    /**
     * The timestamp comes from SynchronizedTime at the moment this call runs. resultText may be
     * null, and logAuthSuccess always passes null.
     */
    final Object logAuthEvent(Identifier<User> userId,
            Identifier<DataProvider> providerId,
            DataProviderAuthStatus status,
            String resultStatus,
            String resultText,
            kotlin.x.d<? super kotlin.t> $completion) {

        Date currentTime = SynchronizedTime.companion.now();
        ProviderAuthLog log =
                new ProviderAuthLog(providerId, userId, currentTime, status, resultStatus, resultText);
        // The result is returned as-is when it is identical to kotlin.x.j.b.d(). Any other result
        // becomes kotlin.t.a.
        Object result = logRepository.saveProviderAuthLog(log, $completion);
        return result == kotlin.x.j.b.d() ? result : kotlin.t.a;
    }

    public final Object logAuthFailure(Identifier<User> userId,
            Identifier<DataProvider> providerId,
            DataProviderAuthStatus status,
            String errorStatus,
            kotlin.x.d<? super kotlin.t> continuation) {
        // resultStatus is fixed to "failure" here and to "success" in logAuthSuccess. errorStatus
        // is stored as the result text.
        Object result = logAuthEvent(userId, providerId, status, "failure", errorStatus, continuation);
        return result == kotlin.x.j.b.d() ? result : kotlin.t.a;
    }

    public final Object logAuthSuccess(Identifier<User> userId,
            Identifier<DataProvider> providerId,
            DataProviderAuthStatus status,
            kotlin.x.d<? super kotlin.t> $completion) {
        Object result = logAuthEvent(userId, providerId, status, "success", null, $completion);
        return result == kotlin.x.j.b.d() ? result : kotlin.t.a;
    }

    private final LogRepository logRepository;
}
