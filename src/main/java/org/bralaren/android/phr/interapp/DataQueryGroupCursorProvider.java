/*
 * Runs a DataQuery against one read data group through the data group repository and yields an
 * Android Cursor from it.
 */
package org.bralaren.android.phr.interapp;

import android.database.Cursor;

import kotlin.coroutines.Continuation;

import org.bralaren.android.common.interapp.dataquery.request.DataQuery;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;

public final class DataQueryGroupCursorProvider {
    private final DataGroupRepository dataGroupRepository;

    public DataQueryGroupCursorProvider(DataGroupRepository dataGroupRepository) {
        this.dataGroupRepository = dataGroupRepository;
    }

    public Object queryDataGroupCursor(
            Identifier<ReadDataGroup> dataGroupIdentifier,
            DataQuery query,
            Continuation<? super Cursor> continuation
    ) {
        // The result passes straight through, so it is either the Cursor or the suspension marker.
        // Whoever finally receives the Cursor is responsible for closing it, as with any Android
        // Cursor.
        return this.dataGroupRepository.queryDataGroupCursor(
                dataGroupIdentifier, query, continuation
        );
    }
}
