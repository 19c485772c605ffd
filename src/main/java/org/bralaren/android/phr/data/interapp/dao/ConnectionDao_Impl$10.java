package org.bralaren.android.phr.data.interapp.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.interapp.models.Connection;

/**
 * A callable that maps the first row of its query to a Connection, or returns null when there is
 * none. Whoever creates it must set query and owner before call runs.
 */
class ConnectionDao_Impl$10 implements Callable<Connection> {
    RoomSQLiteQuery query;

    ConnectionDao_Impl owner;

    @Override
    public Connection call() {
        // No transaction and no copy flag. This is one single-row read, and the cursor is walked
        // only once.
        Cursor cursor = DBUtil.query(owner.database, query, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "identifier");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "app_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "read_data_group_id");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "client_connection_public_signing_key");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "client_connection_public_encryption_key");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "ch_connection_private_signing_key");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "ch_connection_private_encryption_key");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "auth_consent_identifiers");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "expiration");
            Connection connection = null;
            // Because this null is typed Long, both branches of the conditional are Long. A
            // primitive getLong on the other side would unbox the null and throw.
            Long nullExpiration = null;
            if (cursor.moveToFirst()) {
                connection = new Connection(
                        owner.connectionIdentifierConverter.deserializeIdentifier(cursor.getString(columnIndexOrThrow)),
                        cursor.getString(columnIndexOrThrow2),
                        owner.userIdentifierConverter.deserializeIdentifier(cursor.getString(columnIndexOrThrow3)),
                        owner.readDataGroupIdentifierConverter.deserializeIdentifier(cursor.getString(columnIndexOrThrow4)),
                        cursor.getBlob(columnIndexOrThrow5),
                        cursor.getBlob(columnIndexOrThrow6),
                        cursor.getBlob(columnIndexOrThrow7),
                        cursor.getBlob(columnIndexOrThrow8),
                        owner.authorizationConsentIdentifierConverter.deserializeSet(cursor.getString(columnIndexOrThrow9)),
                        owner.converters.longToDate(cursor.isNull(columnIndexOrThrow10) ? nullExpiration : Long.valueOf(cursor.getLong(columnIndexOrThrow10)))
                );
            }
            return connection;
        } finally {
            cursor.close();
        }
    }

    /**
     * The query is released only on finalize, not after call. That lets the same bound query run
     * again on each call.
     */
    @Override
    protected void finalize() {
        query.release();
    }
}
