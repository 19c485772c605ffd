package org.bralaren.android.phr.data.fhir.datagroup.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

/**
 * Runs a query and returns the integer in the first column of the first row, or null.
 */
class WriteDataGroupIntegerQuery implements Callable<Integer> {
    RoomSQLiteQuery query;
    WriteDataGroupDao_Impl dao;

    /**
     * Both fields must be set before call. The query is released afterwards, so each instance runs
     * once.
     */
    @Override
    public Integer call() {
        RoomDatabase database = dao.__db;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // The result is also null when that first value is NULL.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Integer.valueOf(cursor.getInt(0)) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
