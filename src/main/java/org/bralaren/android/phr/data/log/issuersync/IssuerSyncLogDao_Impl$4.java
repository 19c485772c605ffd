/*
 * Reads the first row of a prepared query and maps it to an IssuerSyncLog, using the same column
 * mapping as IssuerSyncLogDao_Impl.findByStatus. It holds a DAO and a query, and both must be set
 * from outside before call runs. It reaches the DAO's database and converters through that class's
 * static accessors. Each call opens its own cursor and closes it but leaves the query acquired, so
 * one instance can be called more than once.
 */
package org.bralaren.android.phr.data.log.issuersync;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import io.sentry.ISpan;
import io.sentry.Sentry;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

class IssuerSyncLogDao_Impl$4 implements Callable<IssuerSyncLog> {
    /**
     * Must be set before call; with it unset the static accessors dereference null and throw
     * NullPointerException.
     */
    IssuerSyncLogDao_Impl dao;
    /**
     * Expected to arrive already bound; call only runs it and never rebinds it.
     */
    RoomSQLiteQuery query;

    @Override
    public IssuerSyncLog call() {
        // Child span for Room tracing, only when a Sentry span is active
        final ISpan _sentry_parent = Sentry.getSpan();
        final ISpan _sentry_span;
        if (_sentry_parent != null) {
            _sentry_span = _sentry_parent.startChild(
                    "db.sql.room", "org.bralaren.android.phr.data.log.issuersync.IssuerSyncLogDao");
        } else {
            _sentry_span = null;
        }
        // Runs the held query against the DAO's database with no cancellation signal.
        final Cursor _cursor = DBUtil.query(IssuerSyncLogDao_Impl.getDb(dao), query, false, null);
        try {
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_time");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfIssuerIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "issuer_identifiers");
            final int _cursorIndexOfFailureMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "failure_message");
            final IssuerSyncLog _result;
            // Only the first row is mapped; an empty result yields null.
            if (_cursor.moveToFirst()) {
                final String _tmpIdentifier;
                _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                final Date _tmpSyncTime;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfSyncTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfSyncTime);
                }
                // Follows the same rule as the DAO: a sync_time that converts to null stops the
                // read with IllegalStateException.
                final Date _tmp_1 = IssuerSyncLogDao_Impl.getConverters(dao).longToDate(_tmp);
                if (_tmp_1 == null) {
                    throw new IllegalStateException("Expected NON-NULL '" + "java.util.Date" + "', but it was NULL.");
                } else {
                    _tmpSyncTime = _tmp_1;
                }
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                final List _tmpIssuerIdentifiers;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfIssuerIdentifiers)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfIssuerIdentifiers);
                }
                _tmpIssuerIdentifiers = IssuerSyncLogDao_Impl.getIssuerIdentifierConverter(dao).stringToIdentifiers(_tmp_2);
                final String _tmpFailureMessage;
                if (_cursor.isNull(_cursorIndexOfFailureMessage)) {
                    _tmpFailureMessage = null;
                } else {
                    _tmpFailureMessage = _cursor.getString(_cursorIndexOfFailureMessage);
                }
                _result = new IssuerSyncLog(_tmpIdentifier,_tmpSyncTime,_tmpStatus,_tmpIssuerIdentifiers,_tmpFailureMessage);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Only the cursor and span are cleaned up here; the query is not released, so later
            // calls can run it again.
            _cursor.close();
            if (_sentry_span != null) _sentry_span.finish();
        }
    }

    // The query is released only when this callable is collected, so it can be run again
    @Override
    protected void finalize() {
        query.release();
    }
}
