/*
 * Immutable value holder that bundles a channel for sending requests with a channel for receiving
 * responses, so both ends of a request/response exchange travel as one object. Equality, hashing
 * and the string form are derived only from the two channel references.
 */
package org.bralaren.android.phr.model;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.channels.SendChannel;

public final class ChannelPair<RequestType, ResponseType> {
    private final SendChannel<RequestType> requestChannel;
    private final ReceiveChannel<ResponseType> responseChannel;

    /**
     * The wildcard types accept a channel of a supertype of RequestType or of a subtype of
     * ResponseType; because of type erasure, the casts below perform no runtime check.
     */
    public ChannelPair(SendChannel<? super RequestType> requestChannel, ReceiveChannel<? extends ResponseType> responseChannel) {
        Intrinsics.checkNotNullParameter(requestChannel, "requestChannel");
        Intrinsics.checkNotNullParameter(responseChannel, "responseChannel");
        this.requestChannel = (SendChannel<RequestType>) requestChannel;
        this.responseChannel = (ReceiveChannel<ResponseType>) responseChannel;
    }

    public final SendChannel<RequestType> getRequestChannel() {
        return this.requestChannel;
    }

    public final ReceiveChannel<ResponseType> getResponseChannel() {
        return this.responseChannel;
    }


    @Override public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ChannelPair) {
                ChannelPair other = (ChannelPair) o;
                if (Intrinsics.areEqual(this.requestChannel, other.requestChannel) && Intrinsics.areEqual(this.responseChannel, other.responseChannel)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override public int hashCode() {
        SendChannel<RequestType> request = this.requestChannel;
        // Computes 31 * hash(request) + hash(response), with a null field counting as 0; for
        // example, channel hashes 2 and 5 give 67.
        int result = (request != null ? request.hashCode() : 0) * 31;
        ReceiveChannel<ResponseType> response = this.responseChannel;
        return result + (response != null ? response.hashCode() : 0);
    }


    @Override public String toString() {
        return "ChannelPair(requestChannel=" + this.requestChannel + ", responseChannel=" + this.responseChannel + ")";
    }
}
