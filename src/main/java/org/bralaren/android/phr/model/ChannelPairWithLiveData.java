/*
 * Pairs a request/response ChannelPair with a LiveData of the same response type, storing both
 * references exactly as given. Equality, hashing and toString are built from these two references.
 */
package org.bralaren.android.phr.model;

import androidx.lifecycle.LiveData;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelPairWithLiveData<RequestType, ResponseType> {
    private final ChannelPair<RequestType, ResponseType> channelPair;
    private final LiveData<ResponseType> liveData;

    public ChannelPairWithLiveData(ChannelPair<RequestType, ResponseType> channelPair, LiveData<ResponseType> liveData) {
        Intrinsics.checkNotNullParameter(channelPair, "channelPair");
        Intrinsics.checkNotNullParameter(liveData, "liveData");
        this.channelPair = channelPair;
        this.liveData = liveData;
    }

    public final ChannelPair<RequestType, ResponseType> getChannelPair() {
        return this.channelPair;
    }

    public final LiveData<ResponseType> getLiveData() {
        return this.liveData;
    }


    @Override public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ChannelPairWithLiveData) {
                ChannelPairWithLiveData other = (ChannelPairWithLiveData) o;
                // ChannelPair equality compares its two channels, so wrappers holding separately
                // built pairs over the same channels can still match here.
                if (Intrinsics.areEqual(this.channelPair, other.channelPair) && Intrinsics.areEqual(this.liveData, other.liveData)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override public int hashCode() {
        ChannelPair<RequestType, ResponseType> pair = this.channelPair;
        // Uses the same 31 * first + second scheme as ChannelPair, applied to the pair's hash and
        // the LiveData's hash.
        int result = (pair != null ? pair.hashCode() : 0) * 31;
        LiveData<ResponseType> data = this.liveData;
        return result + (data != null ? data.hashCode() : 0);
    }


    @Override public String toString() {
        return "ChannelPairWithLiveData(channelPair=" + this.channelPair + ", liveData=" + this.liveData + ")";
    }
}
