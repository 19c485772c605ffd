/*
 * Stores and streams timeline log rows in timeline_log_table through Room, and adds Sentry child
 * spans around each database call when a parent span exists. Each row links a log identifier to a
 * user identifier and a creation date, which UserIdentifierConverter and Converters translate in
 * both directions. insert writes one row inside a transaction. getLogsForUser returns a Flow that
 * re-runs its query whenever the table is invalidated, so rows written by insert reach open flows.
 * The constructor also prepares a shared statement that empties the table.
 */
package org.bralaren.android.phr.data.log.timeline;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.user.User;

public final class TimelineLogDao_Impl implements TimelineLogDao {
    private final Converters converters = new Converters();
    private final RoomDatabase database;
    private final EntityInsertionAdapter<TimelineLog> insertionAdapter;
    /**
     * Used both to bind the user column on insert and query and to rebuild Identifier values from
     * rows, so both directions must agree on the string form.
     */
    private final UserIdentifierConverter userIdentifierConverter = new UserIdentifierConverter();
    /**
     * Prepared once and reused, and it deletes every row of timeline_log_table with no filter.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public TimelineLogDao_Impl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<TimelineLog>(roomDatabase) {
            @Override
            protected String createQuery() {
                // OR REPLACE makes a row that conflicts on a unique key delete the old row and
                // write this one, so a repeated insert overwrites instead of throwing.
                return "INSERT OR REPLACE INTO `timeline_log_table` (`log_identifier`,`user_id`,`create_date`) VALUES (?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, TimelineLog timelineLog) {
                supportSQLiteStatement.bindString(1, timelineLog.getTimelineLogIdentifier());
                // A null converted user id is stored as SQL NULL. getLogsForUser cannot find such
                // a row, because user_id = NULL never matches in SQL.
                String userId = TimelineLogDao_Impl.this.userIdentifierConverter.serializeIdentifier(timelineLog.getUserIdentifier());
                if (userId == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, userId);
                }
                // The creation date is stored as a long timestamp, or NULL when the converter
                // yields null.
                Long createDate = TimelineLogDao_Impl.this.converters.dateToLong(timelineLog.getCreateDate());
                if (createDate == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindLong(3, createDate.longValue());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM timeline_log_table";
            }
        };
    }

    /* Type converters this DAO requires from the database. */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Flow<List<TimelineLog>> getLogsForUser(Identifier<User> identifier) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM timeline_log_table WHERE user_id = ? ORDER BY create_date DESC", 1);
        // For the same reason, a null converted id binds NULL, and the flow then always emits an
        // empty list.
        String userId = this.userIdentifierConverter.serializeIdentifier(identifier);
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }
        // Room watches timeline_log_table and calls call() again on each invalidation, so the same
        // bound query is run many times.
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"timeline_log_table"}, new Callable<List<TimelineLog>>() {
            @Override
            protected void finalize() {
                // The query is released only when this callable is garbage collected, because the
                // flow may need to run it again at any later invalidation.
                query.release();
            }

            @Override
            public List<TimelineLog> call() {
                ISpan parentSpan = Sentry.getSpan();
                // The span stays null without an active parent span, and it is finished in finally
                // after each run.
                ISpan span = null;
                if (parentSpan != null) {
                    span = parentSpan.startChild("db.sql.room", "org.bralaren.android.phr.data.log.timeline.TimelineLogDao");
                }
                Cursor cursor = DBUtil.query(TimelineLogDao_Impl.this.database, query, false, null);
                try {
                    int logIdentifierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "log_identifier");
                    int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                    int createDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_date");
                    // The list is sized from the row count, and an empty result gives an empty
                    // list, not null.
                    ArrayList logs = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String logIdentifier = cursor.getString(logIdentifierIndex);
                        String userIdValue = cursor.isNull(userIdIndex) ? null : cursor.getString(userIdIndex);
                        Identifier logUserId = TimelineLogDao_Impl.this.userIdentifierConverter.deserializeIdentifier(userIdValue);
                        // Each row must convert to a non-null user identifier and date. One bad
                        // row makes the whole emission throw instead of being skipped.
                        if (logUserId != null) {
                            Long timestamp = cursor.isNull(createDateIndex) ? null : Long.valueOf(cursor.getLong(createDateIndex));
                            Date createDate = TimelineLogDao_Impl.this.converters.toDate(timestamp);
                            if (createDate != null) {
                                logs.add(new TimelineLog(logIdentifier, logUserId, createDate));
                            } else {
                                throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                            }
                        } else {
                            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
                        }
                    }
                    return logs;
                } finally {
                    // Only the cursor is closed here, and the query stays open for later re-runs
                    // of the flow.
                    cursor.close();
                    if (span != null) {
                        span.finish();
                    }
                }
            }
        });
    }

    @Override
    public Object insert(final TimelineLog timelineLog, Continuation<? super Unit> continuation) {
        // The true flag marks this as a transactional write, and the write invalidates the table
        // so that open getLogsForUser flows run again.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ISpan parentSpan = Sentry.getSpan();
                ISpan joinedTail = parentSpan != null ? parentSpan.startChild("db.sql.room", "org.bralaren.android.phr.data.log.timeline.TimelineLogDao") : null;
                TimelineLogDao_Impl.this.database.beginTransaction();
                try {
                    TimelineLogDao_Impl.this.insertionAdapter.insert(timelineLog);
                    // Commits only if the insert returned. On an exception, endTransaction in
                    // finally rolls back and the span finishes without an OK status.
                    TimelineLogDao_Impl.this.database.setTransactionSuccessful();
                    if (joinedTail != null) {
                        joinedTail.setStatus(SpanStatus.OK);
                    }
                    return Unit.INSTANCE;
                } finally {
                    TimelineLogDao_Impl.this.database.endTransaction();
                    if (joinedTail != null) {
                        joinedTail.finish();
                    }
                }
            }
        }, continuation);
    }
}
