/*
 * Forwards remote config requests to a RemoteConfigRepository and keeps no state of its own: one
 * call runs a one-shot sync, the other exposes a stream of updates.
 */
package org.bralaren.android.phr.domain.remoteconfig;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.remoteconfig.RemoteConfig;
import org.bralaren.android.phr.data.remoteconfig.RemoteConfigRepository;

public final class RemoteConfigSource {
    private final RemoteConfigRepository remoteConfigRepository;

    public RemoteConfigSource(RemoteConfigRepository remoteConfigRepository) {
        Intrinsics.checkNotNullParameter(remoteConfigRepository, "remoteConfigRepository");
        this.remoteConfigRepository = remoteConfigRepository;
    }

    /**
     * Follows the suspend calling convention, so the value returned is either the RemoteConfig or
     * the coroutine suspension marker.
     */
    public final Object fetchRemoteConfig(Continuation<? super RemoteConfig> continuation) {
        return this.remoteConfigRepository.syncConfig(continuation);
    }

    public final kotlinx.coroutines.flow.Flow<RemoteConfig> observeRemoteConfig() {
        // Because of consumeAsFlow, the returned flow can be collected only once, and the channel
        // is consumed when collection ends.
        return kotlinx.coroutines.flow.FlowKt.consumeAsFlow(this.remoteConfigRepository.observeRemoteConfig());
    }
}
