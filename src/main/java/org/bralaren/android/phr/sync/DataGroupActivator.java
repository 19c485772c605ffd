/*
 * Marks one read data group active by setting its state to ReadDataGroup.State.active through the
 * data group repository, as a Kotlin suspend-style call.
 */
package org.bralaren.android.phr.sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;

public final class DataGroupActivator {
    private final DataGroupRepository dataGroupRepository;

    public DataGroupActivator(DataGroupRepository dataGroupRepository) {
        this.dataGroupRepository = dataGroupRepository;
    }

    public Object activateDataGroup(Identifier<ReadDataGroup> identifier, Continuation<? super Unit> continuation) {
        // The target state is fixed here, so this class can only move a group to active; the
        // identifier picks which group.
        Object result = this.dataGroupRepository.updateReadDataGroupState(
                identifier,
                ReadDataGroup.State.active,
                continuation
        );
        // Hand the suspension marker back if the call suspended
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        // After an update that did not suspend, this returns Unit and discards the repository's
        // own result.
        return Unit.INSTANCE;
    }
}
