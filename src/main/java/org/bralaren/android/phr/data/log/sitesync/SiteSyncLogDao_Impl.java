/*
 * Reads and writes site sync log rows in site_sync_log through Room, and wraps each database call
 * in a Sentry child span when a parent span is active. The constructor prepares one insertion
 * adapter whose bind step turns a SiteSyncLog into five column values, using Converters for the
 * date and SiteIdentifierConverter for the identifier list. insert runs that adapter inside a
 * transaction. findByStatus runs a one-row query and maps the cursor back into a SiteSyncLog
 * through the same two converters, so both directions must stay in step.
 */
package org.bralaren.android.phr.data.log.sitesync;

import kotlin.Unit;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.SiteIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;

public final class SiteSyncLogDao_Impl implements SiteSyncLogDao {
    /**
     * Shared by bind and findByStatus. dateToTimestamp and timestampToDate must be inverses so
     * that a stored sync time reads back as the same Date.
     */
    private final Converters converters = new Converters();
    private final RoomDatabase database;
    private final EntityInsertionAdapter<SiteSyncLog> insertionAdapter;
    private final SiteIdentifierConverter siteIdentifierConverter = new SiteIdentifierConverter();

    public SiteSyncLogDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Built once per DAO instance, so every insert call reuses this adapter and its statement.
        this.insertionAdapter = new EntityInsertionAdapter<SiteSyncLog>(roomDatabase) {
            @Override
            protected String createQuery() {
                // OR REPLACE makes a row that breaks a table constraint overwrite the existing row
                // instead of failing with an exception.
                // The placeholder order fixes bind indexes 1 to 5 below.
                return "INSERT OR REPLACE INTO `site_sync_log` (`identifier`,`sync_time`,`status`,`site_identifiers`,`failure_message`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, SiteSyncLog siteSyncLog) {
                supportSQLiteStatement.bindString(1, siteSyncLog.getIdentifier());
                // A null converted timestamp is stored as SQL NULL. If findByStatus later selects
                // such a row, it throws rather than returning it.
                Long syncTime = SiteSyncLogDao_Impl.this.converters.dateToLong(siteSyncLog.getSyncTime());
                if (syncTime == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindLong(2, syncTime.longValue());
                }
                supportSQLiteStatement.bindString(3, siteSyncLog.getStatusString());
                // The whole identifier list is stored in one text column, and toIdentifierList in
                // findByStatus reverses this.
                String siteIdentifiers = Converters.Companion.listToJson(siteSyncLog.getSiteIdentifiers());
                if (siteIdentifiers == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, siteIdentifiers);
                }
                if (siteSyncLog.getFailureMessage() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, siteSyncLog.getFailureMessage());
                }
            }
        };
    }

    /* Type converters this DAO requires from the database. */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object findByStatus(final String status, Continuation<? super SiteSyncLog> continuation) {
        // Selects the newest row with this status. For matching rows at sync_time 1000 and 2000,
        // DESC with LIMIT 1 returns the 2000 row. SQLite sorts NULL last in descending order, so a
        // null time is picked only when no matching row has a time.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM site_sync_log WHERE status = ? ORDER BY sync_time DESC LIMIT 1", 1);
        query.bindString(1, status);
        // The false flag runs the read outside a transaction. The cancellation signal lets a
        // cancelled coroutine stop the running query.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<SiteSyncLog>() {
            @Override
            public SiteSyncLog call() {
                ISpan parentSpan = Sentry.getSpan();
                String failureMessage = null;
                // A child span is opened only under an active parent span, and the finally block
                // always finishes it.
                ISpan joinedTail = parentSpan != null ? parentSpan.startChild("db.sql.room", "org.bralaren.android.phr.data.log.sitesync.SiteSyncLogDao") : null;
                Cursor cursor = DBUtil.query(SiteSyncLogDao_Impl.this.database, query, false, null);
                try {
                    int identifierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "identifier");
                    int syncTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sync_time");
                    int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                    int siteIdentifiersIndex = CursorUtil.getColumnIndexOrThrow(cursor, "site_identifiers");
                    int failureMessageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "failure_message");
                    SiteSyncLog siteSyncLog = null;
                    // When no row matches, siteSyncLog stays null and the coroutine resumes with
                    // null instead of throwing.
                    if (cursor.moveToFirst()) {
                        String identifier = cursor.getString(identifierIndex);
                        Long timestamp = cursor.isNull(syncTimeIndex) ? null : Long.valueOf(cursor.getLong(syncTimeIndex));
                        Date syncTime = SiteSyncLogDao_Impl.this.converters.toDate(timestamp);
                        // SiteSyncLog needs a non-null Date, so a NULL sync_time on the chosen row
                        // is reported as an error instead of being passed through.
                        if (syncTime != null) {
                            String logStatus = cursor.getString(statusIndex);
                            String siteIdentifiersValue = cursor.isNull(siteIdentifiersIndex) ? null : cursor.getString(siteIdentifiersIndex);
                            List siteIdentifiers = Converters.Companion.toListOfStrings(siteIdentifiersValue);
                            // When failure_message is NULL, the local stays null, and so does the
                            // built log's failure message.
                            if (!cursor.isNull(failureMessageIndex)) {
                                failureMessage = cursor.getString(failureMessageIndex);
                            }
                            siteSyncLog = new SiteSyncLog(identifier, syncTime, logStatus, siteIdentifiers, failureMessage);
                        } else {
                            throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                        }
                    }
                    return siteSyncLog;
                } finally {
                    cursor.close();
                    if (joinedTail != null) {
                        joinedTail.finish();
                    }
                    // The pooled query is returned to Room's pool here because this callable runs
                    // it only once.
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final SiteSyncLog siteSyncLog, Continuation<? super Unit> continuation) {
        // The true flag marks this as a transactional write, and the callable still opens and
        // closes its own transaction.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan joinedTail = parentSpan != null ? parentSpan.startChild("db.sql.room", "org.bralaren.android.phr.data.log.sitesync.SiteSyncLogDao") : null;
                SiteSyncLogDao_Impl.this.database.beginTransaction();
                try {
                    SiteSyncLogDao_Impl.this.insertionAdapter.insert(siteSyncLog);
                    // The commit happens only when this line is reached. If the insert throws,
                    // endTransaction rolls back and the span finishes without an OK status.
                    SiteSyncLogDao_Impl.this.database.setTransactionSuccessful();
                    if (joinedTail != null) {
                        joinedTail.setStatus(SpanStatus.OK);
                    }
                    return Unit.INSTANCE;
                } finally {
                    SiteSyncLogDao_Impl.this.database.endTransaction();
                    if (joinedTail != null) {
                        joinedTail.finish();
                    }
                }
            }
        }, continuation);
    }
}
