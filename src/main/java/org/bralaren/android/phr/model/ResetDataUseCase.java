package org.bralaren.android.phr.model;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.SuspendAction;

public final class ResetDataUseCase {
    private final SuspendAction resetDataService;

    public final Object resetData(Continuation<? super Unit> continuation) {
        Object result = this.resetDataService.run(continuation);
        // The marker returned by IntrinsicsKt.getCOROUTINE_SUSPENDED() is passed back as is. Any other result from run
        // becomes Unit, so callers never see it.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public ResetDataUseCase(SuspendAction resetDataService) {
        Intrinsics.checkNotNullParameter(resetDataService, "resetDataService");
        this.resetDataService = resetDataService;
    }
}
