/*
 * Saves privacy-policy consent records through Room. The constructor builds an insertion adapter
 * that binds a consent's user identifier and consent time to an INSERT statement. `insert` runs
 * that adapter on Room's coroutine executor inside a write transaction. When a Sentry span is
 * active, each insert is timed as a child span, which ends after the transaction ends.
 */
package org.bralaren.android.phr.data.user;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;

public final class PrivacyPolicyConsentDao_Impl implements PrivacyPolicyConsentDao {
  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  private final Converters __converters = new Converters();

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PrivacyPolicyConsent> __insertionAdapterOfPrivacyPolicyConsent;

  public PrivacyPolicyConsentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPrivacyPolicyConsent = new EntityInsertionAdapter<PrivacyPolicyConsent>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw instead of overwriting. The exception leaves
        // `insert` after the finally block rolls back.
        return "INSERT OR ABORT INTO `privacy_policy_consent_table` (`user_id`,`consented_at`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PrivacyPolicyConsent value) {
        final String _tmp;
        // The converter's string form of the identifier is bound as text, or as SQL NULL when it
        // returns null.
        _tmp = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final Long _tmp_1;
        // The consent time is stored as a Long, or as NULL when the converter yields null.
        _tmp_1 = __converters.dateToLong(value.getConsentedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
      }
    };
  }

  @Override
  public Object insert(final PrivacyPolicyConsent privacyPolicyConsent,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // Traces the query as a child of the current Sentry span, if any
        ISpan sentryTracer = Sentry.getSpan();
        ISpan _sentry_tx = sentryTracer != null ? sentryTracer.startChild("db.sql.room", "org.bralaren.android.phr.data.user.PrivacyPolicyConsentDao") : null;
        __db.beginTransaction();
        try {
          __insertionAdapterOfPrivacyPolicyConsent.insert(privacyPolicyConsent);
          // This is reached only if the insert did not throw. Without it, `endTransaction` below
          // rolls the row back.
          __db.setTransactionSuccessful();
          if (_sentry_tx != null) _sentry_tx.setStatus(SpanStatus.OK);
          return Unit.INSTANCE;
        } finally {
          // The transaction is ended before the span is finished, so the span's time includes the
          // commit or rollback.
          __db.endTransaction();
          if (_sentry_tx != null) _sentry_tx.finish();
        }
      }
    }, $completion);
  }

  @Override
  public Object countForUser(final Identifier<User> userId, final Continuation<? super Integer> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM privacy_policy_consent_table WHERE user_id = ?", 1);
    final String _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
