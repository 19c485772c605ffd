/*
 * Stores and reads cloud sharing connections and the authorization consents they point to, through
 * a Room database with SQLite underneath. Writes go through prebuilt insert and update adapters
 * that turn each model field into a SQL column. The identifier converters, the date converter and
 * the state converter map fields to columns on the way in and back on the way out. Each list of
 * connections is read in two passes: the connection rows come first, then one batched lookup fills
 * in the consent each row references. Every operation opens a child Sentry span, but only when a
 * span is already active on the calling thread.
 */
package org.bralaren.android.phr.data.cloudsharing;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.phr.data.CloudAuthorizationConsentIdentifierConverter;
import org.bralaren.android.phr.data.CloudConnectionIdentifierConverter;
import org.bralaren.android.phr.data.CloudSharingPartnerIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent;
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection;
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState;
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionWithConsent;
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.user.User;

/**
 * Implements the DAO on one RoomDatabase. All reads and writes run inside Callables handed to
 * CoroutinesRoom, so callers suspend or collect a Flow instead of blocking. Writes and observed
 * reads run in a transaction. The single-row lookups do not.
 */
public final class CloudConnectionDao_Impl implements CloudConnectionDao {
  /**
   * The database that every adapter, query and transaction in this class runs against. The
   * adapters are built on it in the constructor, so it must be set before they are created.
   */
  private final RoomDatabase __db;

  /**
   * One converter instance per identifier type, shared by all methods. Each turns a typed
   * Identifier into the String stored in its column, and back again through toIdentifier.
   */
  private final CloudAuthorizationConsentIdentifierConverter __cloudAuthorizationConsentIdentifierConverter = new CloudAuthorizationConsentIdentifierConverter();

  private final CloudSharingPartnerIdentifierConverter __cloudSharingPartnerIdentifierConverter = new CloudSharingPartnerIdentifierConverter();

  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  /**
   * Handles the non-identifier column types: Date to Long timestamp and back, and
   * CloudConnectionState to Integer and back.
   */
  private final Converters __converters = new Converters();

  private final CloudConnectionIdentifierConverter __cloudConnectionIdentifierConverter = new CloudConnectionIdentifierConverter();

  private final ReadDataGroupIdentifierConverter __readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

  /**
   * Inserts one consent row. The statement is compiled once per adapter and reused for each
   * insert.
   */
  private final EntityInsertionAdapter<CloudAuthorizationConsent> __insertionAdapterOfCloudAuthorizationConsent;

  /**
   * Inserts one connection row with all eight columns.
   */
  private final EntityInsertionAdapter<CloudConnection> __insertionAdapterOfCloudConnection;

  /**
   * Rewrites every column of an existing connection row. The row is matched by its identifier.
   */
  private final EntityDeletionOrUpdateAdapter<CloudConnection> __updateAdapterOfCloudConnection;

  /**
   * Builds the three adapters as anonymous subclasses. Each pairs a SQL string with a bind method
   * that fills the placeholders in the same order as the column list.
   */
  public CloudConnectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the six consent columns in placeholder order: identifier, partner_id, user_id,
    // partner_deeplink_jwt, consented, create_date.
    this.__insertionAdapterOfCloudAuthorizationConsent = new EntityInsertionAdapter<CloudAuthorizationConsent>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, CloudAuthorizationConsent value) {
        String _tmp;
        _tmp = __cloudAuthorizationConsentIdentifierConverter.serializeIdentifier(value.getIdentifier());
        // A converter result of null is bound as SQL NULL. This lets the database, not this code,
        // reject a missing value if the column forbids it.
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        _tmp_1 = __cloudSharingPartnerIdentifierConverter.serializeIdentifier(value.getPartnerId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        String _tmp_2;
        _tmp_2 = __userIdentifierConverter.serializeIdentifier(value.getUserIdentifier());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        // No null branch here, unlike the identifier columns: the JWT string from the getter goes
        // straight to bindString.
        stmt.bindString(4, value.getPartnerDeeplinkJWT());
        final int _tmp_3;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. getCloudConsent and
        // the relation loader read it back as "not zero".
        _tmp_3 = value.getConsented() ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        final Long _tmp_4;
        // The date is stored as the Long from dateToTimestamp. A null result becomes SQL NULL.
        _tmp_4 = __converters.dateToLong(value.getCreateDate());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_4);
        }
      }

      @Override
      protected String createQuery() {
        // OR ABORT means a constraint conflict, such as a duplicate key, aborts this statement and
        // throws. The calling transaction is then never marked successful.
        return "INSERT OR ABORT INTO `cloud_authorization_consent_table` (`identifier`,`partner_id`,`user_id`,`partner_deeplink_jwt`,`consented`,`create_date`) VALUES (?,?,?,?,?,?)";
      }
    };
    // Binds the eight connection columns in the order of the INSERT column list. The consent
    // reference goes in as the consent's identifier string, not as a nested row.
    this.__insertionAdapterOfCloudConnection = new EntityInsertionAdapter<CloudConnection>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, CloudConnection value) {
        String _tmp;
        _tmp = __cloudConnectionIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        _tmp_1 = __cloudSharingPartnerIdentifierConverter.serializeIdentifier(value.getPartnerId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        String _tmp_2;
        _tmp_2 = __userIdentifierConverter.serializeIdentifier(value.getUserIdentifier());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        String _tmp_3;
        _tmp_3 = __readDataGroupIdentifierConverter.serializeIdentifier(value.getReadDataGroupIdentifier());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_3);
        }
        String _tmp_4;
        // Only the consent's identifier is stored in the connection row. The read methods later
        // use this string as the key to look up the full consent row.
        _tmp_4 = __cloudAuthorizationConsentIdentifierConverter.serializeIdentifier(value.getCloudAuthorizationConsent());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_4);
        }
        // The partner's public key is stored as a raw blob, passed through unchanged with no null
        // branch.
        stmt.bindBlob(6, value.getPartnerPublicEncryptionKey());
        final Long _tmp_5;
        _tmp_5 = __converters.dateToLong(value.getCreateDate());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_5);
        }
        final Integer _tmp_6;
        // The enum state is stored as the Integer that cloudConnectionStateToInteger returns. A
        // null result becomes SQL NULL.
        _tmp_6 = __converters.cloudConnectionStateToInteger(value.getState());
        if (_tmp_6 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_6);
        }
      }

      @Override
      protected String createQuery() {
        return "INSERT OR ABORT INTO `cloud_connection_table` (`identifier`,`partner_id`,`user_id`,`read_data_group_id`,`cloud_authorization_consent`,`partner_public_encryption_key`,`create_date`,`state`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    // The update statement has nine placeholders: the first eight are the SET values in column
    // order, and the ninth is the WHERE key.
    this.__updateAdapterOfCloudConnection = new EntityDeletionOrUpdateAdapter<CloudConnection>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, CloudConnection value) {
        String _tmp;
        _tmp = __cloudConnectionIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        _tmp_1 = __cloudSharingPartnerIdentifierConverter.serializeIdentifier(value.getPartnerId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        String _tmp_2;
        _tmp_2 = __userIdentifierConverter.serializeIdentifier(value.getUserIdentifier());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        String _tmp_3;
        _tmp_3 = __readDataGroupIdentifierConverter.serializeIdentifier(value.getReadDataGroupIdentifier());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_3);
        }
        String _tmp_4;
        _tmp_4 = __cloudAuthorizationConsentIdentifierConverter.serializeIdentifier(value.getCloudAuthorizationConsent());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_4);
        }
        stmt.bindBlob(6, value.getPartnerPublicEncryptionKey());
        final Long _tmp_5;
        _tmp_5 = __converters.dateToLong(value.getCreateDate());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_5);
        }
        final Integer _tmp_6;
        _tmp_6 = __converters.cloudConnectionStateToInteger(value.getState());
        if (_tmp_6 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_6);
        }
        String _tmp_7;
        // The identifier is bound a second time, as placeholder nine, to find the row. An update
        // therefore always targets the row whose identifier matches the object. If no row has that
        // identifier, nothing changes and no error is raised.
        _tmp_7 = __cloudConnectionIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp_7 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_7);
        }
      }

      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint failure during the rewrite throw instead of silently
        // replacing or ignoring the row.
        return "UPDATE OR ABORT `cloud_connection_table` SET `identifier` = ?,`partner_id` = ?,`user_id` = ?,`read_data_group_id` = ?,`cloud_authorization_consent` = ?,`partner_public_encryption_key` = ?,`create_date` = ?,`state` = ? WHERE `identifier` = ?";
      }
    };
  }

  /**
   * Inserts one consent as a suspending call. The second argument to CoroutinesRoom.execute is
   * true, marking this as a transactional write, and the Callable runs on Room's executor rather
   * than the caller's thread.
   */
  @Override
  public Object saveCloudAuthorizationConsent(final CloudAuthorizationConsent cloudConsent,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // A child span is created only if a Sentry span is active for this thread. Otherwise the
        // tracer stays null and every later tracer step is skipped.
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryTracer = _sentrySpan != null ? _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao") : null;
        // The insert runs in an explicit transaction so a failed insert leaves nothing behind.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCloudAuthorizationConsent.insert(cloudConsent);
          // Marked successful only after the insert returns. If insert throws, this line and the
          // OK status are skipped, so endTransaction rolls back and the span finishes with no
          // status set.
          __db.setTransactionSuccessful();
          if (_sentryTracer != null) {
            _sentryTracer.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          // Runs on success and on failure: it commits or rolls back and always closes the span.
          __db.endTransaction();
          if (_sentryTracer != null) {
            _sentryTracer.finish();
          }          }
      }
    }, continuation);
  }

  /**
   * Same flow as saving a consent, but inserts into the connection table. A second save with an
   * existing key hits the OR ABORT conflict, throws, and rolls back.
   */
  @Override
  public Object saveCloudConnection(final CloudConnection connection,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryTracer = _sentrySpan != null ? _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao") : null;
        __db.beginTransaction();
        try {
          // Binds the connection through the insertion adapter built in the constructor and runs
          // its INSERT.
          __insertionAdapterOfCloudConnection.insert(connection);
          __db.setTransactionSuccessful();
          if (_sentryTracer != null) {
            _sentryTracer.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentryTracer != null) {
            _sentryTracer.finish();
          }          }
      }
    }, continuation);
  }

  /**
   * Rewrites a stored connection in a transaction. The row to change is found by the connection's
   * own identifier.
   */
  @Override
  public Object updateCloudConnection(final CloudConnection connection,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryTracer = _sentrySpan != null ? _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao") : null;
        __db.beginTransaction();
        try {
          // handle runs the UPDATE and reports how many rows changed. That count is dropped here,
          // so updating a connection that was never saved completes without error.
          __updateAdapterOfCloudConnection.handle(connection);
          __db.setTransactionSuccessful();
          if (_sentryTracer != null) {
            _sentryTracer.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentryTracer != null) {
            _sentryTracer.finish();
          }          }
      }
    }, continuation);
  }

  /**
   * Emits the full list of connections, each paired with its consent, and emits again whenever
   * Room sees a change to either listed table. The consent table is watched because a new or
   * changed consent alters the pairs even when no connection row changes.
   */
  @Override
  public Flow<List<CloudConnection>> observeAllCloudConnections(
      ) {
    final String _sql = "SELECT * FROM cloud_connection_table";
    // The statement has no arguments and is built once for the life of the Flow. Each re-query
    // reuses it, which is why it is released in finalize rather than after one run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The second argument, true, makes each run transactional. The table array is what Room's
    // invalidation tracker watches to trigger a re-query.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"cloud_authorization_consent_table",
        "cloud_connection_table"}, new Callable<List<CloudConnection>>() {
      @Override
      public List<CloudConnection> call() throws Exception {
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryTracer = _sentrySpan != null ? _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao") : null;
        // Both queries, the connection rows and the consent lookup, run inside one transaction.
        // This keeps the consent rows consistent with the connection rows they are matched
        // against.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Each column index is looked up by name and throws if the column is missing, so a
            // schema change that drops a column fails loudly here.
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfPartnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfReadDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
            final int _cursorIndexOfCloudAuthorizationConsent = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_authorization_consent");
            final int _cursorIndexOfPartnerPublicEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_public_encryption_key");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            // The first pass over the cursor collects every consent key the connections reference,
            // each with a null placeholder value. Duplicate keys collapse into one entry, so three
            // connections sharing one consent cause a single lookup.
            final ArrayMap<String, CloudAuthorizationConsent> _collectionCloudConsent = new ArrayMap<String, CloudAuthorizationConsent>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfCloudAuthorizationConsent);
              _collectionCloudConsent.put(_tmpKey, null);
            }
            // Moves the cursor back to before the first row so the second loop's moveToNext starts
            // again at row one.
            _cursor.moveToPosition(-1);
            // Replaces the null placeholders with the matching consent rows. Keys with no matching
            // row keep a null value.
            __fetchRelationshipcloudAuthorizationConsentTableAsCloudAuthorizationConsent(_collectionCloudConsent);
            // The list is sized up front to the row count. With zero rows both loops are skipped
            // and an empty list is emitted.
            final List<CloudConnection> _result = new ArrayList<CloudConnection>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final CloudConnectionWithConsent _item;
              final CloudConnection _tmpConnection;
              final Identifier<CloudConnection> _tmpIdentifier;
              final String _tmp;
              // For each required field, a NULL column, or a converter that returns null, throws
              // IllegalStateException. One bad row therefore fails the whole emission rather than
              // being skipped.
              if (_cursor.isNull(_cursorIndexOfIdentifier)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfIdentifier);
              }
              final Identifier<CloudConnection> _tmp_1;
              _tmp_1 = __cloudConnectionIdentifierConverter.deserializeIdentifier(_tmp);
              if (_tmp_1 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudConnection>', but it was NULL.");
              } else {
                _tmpIdentifier = _tmp_1;
              }
              final Identifier<CloudSharingPartner> _tmpPartnerId;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfPartnerId)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfPartnerId);
              }
              final Identifier<CloudSharingPartner> _tmp_3;
              _tmp_3 = __cloudSharingPartnerIdentifierConverter.deserializeIdentifier(_tmp_2);
              if (_tmp_3 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner>', but it was NULL.");
              } else {
                _tmpPartnerId = _tmp_3;
              }
              final Identifier<User> _tmpUserId;
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfUserId);
              }
              final Identifier<User> _tmp_5;
              _tmp_5 = __userIdentifierConverter.deserializeIdentifier(_tmp_4);
              if (_tmp_5 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
              } else {
                _tmpUserId = _tmp_5;
              }
              final Identifier<ReadDataGroup> _tmpReadDataGroupId;
              final String _tmp_6;
              if (_cursor.isNull(_cursorIndexOfReadDataGroupId)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getString(_cursorIndexOfReadDataGroupId);
              }
              final Identifier<ReadDataGroup> _tmp_7;
              _tmp_7 = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_6);
              if (_tmp_7 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup>', but it was NULL.");
              } else {
                _tmpReadDataGroupId = _tmp_7;
              }
              final Identifier<CloudAuthorizationConsent> _tmpCloudConsentId;
              final String _tmp_8;
              if (_cursor.isNull(_cursorIndexOfCloudAuthorizationConsent)) {
                _tmp_8 = null;
              } else {
                _tmp_8 = _cursor.getString(_cursorIndexOfCloudAuthorizationConsent);
              }
              final Identifier<CloudAuthorizationConsent> _tmp_9;
              _tmp_9 = __cloudAuthorizationConsentIdentifierConverter.deserializeIdentifier(_tmp_8);
              if (_tmp_9 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent>', but it was NULL.");
              } else {
                _tmpCloudConsentId = _tmp_9;
              }
              final byte[] _tmpPartnerPublicEncryptionKey;
              // The key blob is read without a null check and passed through as is.
              _tmpPartnerPublicEncryptionKey = _cursor.getBlob(_cursorIndexOfPartnerPublicEncryptionKey);
              final Date _tmpCreateDate;
              final Long _tmp_10;
              if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                _tmp_10 = null;
              } else {
                _tmp_10 = _cursor.getLong(_cursorIndexOfCreateDate);
              }
              final Date _tmp_11;
              // The stored Long is turned back into a Date. For example, a stored 0 becomes
              // whatever timestampToDate returns for 0, and a null result throws.
              _tmp_11 = __converters.toDate(_tmp_10);
              if (_tmp_11 == null) {
                throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
              } else {
                _tmpCreateDate = _tmp_11;
              }
              final CloudConnectionState _tmpState;
              final Integer _tmp_12;
              if (_cursor.isNull(_cursorIndexOfState)) {
                _tmp_12 = null;
              } else {
                _tmp_12 = _cursor.getInt(_cursorIndexOfState);
              }
              final CloudConnectionState _tmp_13;
              // The stored Integer goes back through integerToCloudConnectionState. A value the
              // converter maps to null makes this row throw.
              _tmp_13 = __converters.integerToCloudConnectionState(_tmp_12);
              if (_tmp_13 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState', but it was NULL.");
              } else {
                _tmpState = _tmp_13;
              }
              _tmpConnection = new CloudConnection(_tmpIdentifier,_tmpPartnerId,_tmpUserId,_tmpReadDataGroupId,_tmpCloudConsentId,_tmpPartnerPublicEncryptionKey,_tmpCreateDate,_tmpState);
              final CloudAuthorizationConsent _tmpCloudConsent;
              final String _tmpKey_1;
              // The consent column is read a second time as the key into the map filled by the
              // relation loader.
              _tmpKey_1 = _cursor.getString(_cursorIndexOfCloudAuthorizationConsent);
              // If no consent row carries this key, get returns null and the pair is built with a
              // null consent rather than failing.
              _tmpCloudConsent = _collectionCloudConsent.get(_tmpKey_1);
              _item = new CloudConnectionWithConsent(_tmpCloudConsent,_tmpConnection);
              _result.add(_item.getConnection());
            }
            // Set even though only reads ran, so the transaction ends as committed rather than
            // rolled back.
            __db.setTransactionSuccessful();
            if (_sentryTracer != null) {
              _sentryTracer.setStatus(SpanStatus.OK);
            }
            return _result;
          } finally {
            // The cursor closes before endTransaction in the outer finally, so it never outlives
            // its transaction.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          if (_sentryTracer != null) {
            _sentryTracer.finish();
          }        }
      }

      // Releasing the shared statement here ties its lifetime to the Callable, which lives as long
      // as the Flow that re-runs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Works like observeAllCloudConnections, but only for rows whose user_id matches one user. The
   * user id is bound once when the Flow is created, so every later emission filters by that same
   * user.
   */
  @Override
  public Flow<List<CloudConnection>> observeCloudConnections(
      final Identifier<User> userId) {
    final String _sql = "SELECT * FROM cloud_connection_table WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    String _tmp;
    // If the converter yields null, the placeholder is bound as NULL. Because "user_id = NULL" is
    // never true in SQL, every emission would then be an empty list.
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    // Watches both tables, as the unfiltered variant does, so a change to any consent triggers a
    // re-query even if it belongs to another user.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"cloud_authorization_consent_table",
        "cloud_connection_table"}, new Callable<List<CloudConnection>>() {
      @Override
      public List<CloudConnection> call() throws Exception {
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryTracer = _sentrySpan != null ? _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao") : null;
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfPartnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfReadDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
            final int _cursorIndexOfCloudAuthorizationConsent = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_authorization_consent");
            final int _cursorIndexOfPartnerPublicEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_public_encryption_key");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            // The first pass collects the distinct consent keys of this user's connections only,
            // so the relation lookup is limited to those.
            final ArrayMap<String, CloudAuthorizationConsent> _collectionCloudConsent = new ArrayMap<String, CloudAuthorizationConsent>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfCloudAuthorizationConsent);
              _collectionCloudConsent.put(_tmpKey, null);
            }
            // Rewinds to before the first row so the build loop sees every row again.
            _cursor.moveToPosition(-1);
            __fetchRelationshipcloudAuthorizationConsentTableAsCloudAuthorizationConsent(_collectionCloudConsent);
            final List<CloudConnection> _result = new ArrayList<CloudConnection>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final CloudConnectionWithConsent _item;
              final CloudConnection _tmpConnection;
              final Identifier<CloudConnection> _tmpIdentifier;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfIdentifier)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
              }
              final Identifier<CloudConnection> _tmp_2;
              _tmp_2 = __cloudConnectionIdentifierConverter.deserializeIdentifier(_tmp_1);
              // As in the unfiltered query, a missing required field throws and the whole emission
              // fails.
              if (_tmp_2 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudConnection>', but it was NULL.");
              } else {
                _tmpIdentifier = _tmp_2;
              }
              final Identifier<CloudSharingPartner> _tmpPartnerId;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfPartnerId)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfPartnerId);
              }
              final Identifier<CloudSharingPartner> _tmp_4;
              _tmp_4 = __cloudSharingPartnerIdentifierConverter.deserializeIdentifier(_tmp_3);
              if (_tmp_4 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner>', but it was NULL.");
              } else {
                _tmpPartnerId = _tmp_4;
              }
              final Identifier<User> _tmpUserId;
              final String _tmp_5;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getString(_cursorIndexOfUserId);
              }
              final Identifier<User> _tmp_6;
              _tmp_6 = __userIdentifierConverter.deserializeIdentifier(_tmp_5);
              if (_tmp_6 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
              } else {
                _tmpUserId = _tmp_6;
              }
              final Identifier<ReadDataGroup> _tmpReadDataGroupId;
              final String _tmp_7;
              if (_cursor.isNull(_cursorIndexOfReadDataGroupId)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getString(_cursorIndexOfReadDataGroupId);
              }
              final Identifier<ReadDataGroup> _tmp_8;
              _tmp_8 = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_7);
              if (_tmp_8 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup>', but it was NULL.");
              } else {
                _tmpReadDataGroupId = _tmp_8;
              }
              final Identifier<CloudAuthorizationConsent> _tmpCloudConsentId;
              final String _tmp_9;
              if (_cursor.isNull(_cursorIndexOfCloudAuthorizationConsent)) {
                _tmp_9 = null;
              } else {
                _tmp_9 = _cursor.getString(_cursorIndexOfCloudAuthorizationConsent);
              }
              final Identifier<CloudAuthorizationConsent> _tmp_10;
              _tmp_10 = __cloudAuthorizationConsentIdentifierConverter.deserializeIdentifier(_tmp_9);
              if (_tmp_10 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent>', but it was NULL.");
              } else {
                _tmpCloudConsentId = _tmp_10;
              }
              final byte[] _tmpPartnerPublicEncryptionKey;
              _tmpPartnerPublicEncryptionKey = _cursor.getBlob(_cursorIndexOfPartnerPublicEncryptionKey);
              final Date _tmpCreateDate;
              final Long _tmp_11;
              if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                _tmp_11 = null;
              } else {
                _tmp_11 = _cursor.getLong(_cursorIndexOfCreateDate);
              }
              final Date _tmp_12;
              _tmp_12 = __converters.toDate(_tmp_11);
              if (_tmp_12 == null) {
                throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
              } else {
                _tmpCreateDate = _tmp_12;
              }
              final CloudConnectionState _tmpState;
              final Integer _tmp_13;
              if (_cursor.isNull(_cursorIndexOfState)) {
                _tmp_13 = null;
              } else {
                _tmp_13 = _cursor.getInt(_cursorIndexOfState);
              }
              final CloudConnectionState _tmp_14;
              _tmp_14 = __converters.integerToCloudConnectionState(_tmp_13);
              if (_tmp_14 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState', but it was NULL.");
              } else {
                _tmpState = _tmp_14;
              }
              _tmpConnection = new CloudConnection(_tmpIdentifier,_tmpPartnerId,_tmpUserId,_tmpReadDataGroupId,_tmpCloudConsentId,_tmpPartnerPublicEncryptionKey,_tmpCreateDate,_tmpState);
              final CloudAuthorizationConsent _tmpCloudConsent;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfCloudAuthorizationConsent);
              // A connection whose consent row is absent is paired with a null consent.
              _tmpCloudConsent = _collectionCloudConsent.get(_tmpKey_1);
              _item = new CloudConnectionWithConsent(_tmpCloudConsent,_tmpConnection);
              _result.add(_item.getConnection());
            }
            // The read-only transaction is committed once all rows are built.
            __db.setTransactionSuccessful();
            if (_sentryTracer != null) {
              _sentryTracer.setStatus(SpanStatus.OK);
            }
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
          if (_sentryTracer != null) {
            _sentryTracer.finish();
          }        }
      }

      // Returns the statement to Room's pool once the Flow's Callable is no longer reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one connection by partner and user as a suspending call. It runs outside a
   * transaction (false) and returns the first row the cursor yields, or null when nothing matches.
   * The query has no ORDER BY, so if several rows share the pair, which one comes back is left to
   * SQLite.
   */
  @Override
  public Object getCloudConnection(final Identifier<CloudSharingPartner> partnerId,
      final Identifier<User> userId, final Continuation<? super CloudConnection> continuation) {
    final String _sql = "SELECT * FROM cloud_connection_table WHERE partner_id = ? AND user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholders are numbered from 1: partner_id goes to 1, user_id to 2.
    int _argIndex = 1;
    String _tmp;
    _tmp = __cloudSharingPartnerIdentifierConverter.serializeIdentifier(partnerId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    // The signal is handed to CoroutinesRoom.execute, which ties it to the calling coroutine's
    // cancellation.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CloudConnection>() {
      @Override
      public CloudConnection call() throws Exception {
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryTracer = _sentrySpan != null ? _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao") : null;
        // The statement is acquired and bound before the Callable runs, and used here exactly
        // once.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfPartnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfReadDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
          final int _cursorIndexOfCloudAuthorizationConsent = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_authorization_consent");
          final int _cursorIndexOfPartnerPublicEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_public_encryption_key");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final CloudConnection _result;
          // Only the first row is read. An empty cursor skips all the conversions and gives null.
          if (_cursor.moveToFirst()) {
            final Identifier<CloudConnection> _tmpIdentifier;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final Identifier<CloudConnection> _tmp_3;
            _tmp_3 = __cloudConnectionIdentifierConverter.deserializeIdentifier(_tmp_2);
            if (_tmp_3 == null) {
              // A NULL or unconvertible identifier in the found row throws instead of returning a
              // partial connection.
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudConnection>', but it was NULL.");
            } else {
              _tmpIdentifier = _tmp_3;
            }
            final Identifier<CloudSharingPartner> _tmpPartnerId;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfPartnerId)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfPartnerId);
            }
            final Identifier<CloudSharingPartner> _tmp_5;
            _tmp_5 = __cloudSharingPartnerIdentifierConverter.deserializeIdentifier(_tmp_4);
            if (_tmp_5 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner>', but it was NULL.");
            } else {
              _tmpPartnerId = _tmp_5;
            }
            final Identifier<User> _tmpUserId;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfUserId);
            }
            final Identifier<User> _tmp_7;
            _tmp_7 = __userIdentifierConverter.deserializeIdentifier(_tmp_6);
            if (_tmp_7 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
            } else {
              _tmpUserId = _tmp_7;
            }
            final Identifier<ReadDataGroup> _tmpReadDataGroupId;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfReadDataGroupId)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfReadDataGroupId);
            }
            final Identifier<ReadDataGroup> _tmp_9;
            _tmp_9 = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_8);
            if (_tmp_9 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup>', but it was NULL.");
            } else {
              _tmpReadDataGroupId = _tmp_9;
            }
            final Identifier<CloudAuthorizationConsent> _tmpCloudConsentId;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCloudAuthorizationConsent)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCloudAuthorizationConsent);
            }
            final Identifier<CloudAuthorizationConsent> _tmp_11;
            _tmp_11 = __cloudAuthorizationConsentIdentifierConverter.deserializeIdentifier(_tmp_10);
            if (_tmp_11 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent>', but it was NULL.");
            } else {
              _tmpCloudConsentId = _tmp_11;
            }
            final byte[] _tmpPartnerPublicEncryptionKey;
            _tmpPartnerPublicEncryptionKey = _cursor.getBlob(_cursorIndexOfPartnerPublicEncryptionKey);
            final Date _tmpCreateDate;
            final Long _tmp_12;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_12 = null;
            } else {
              _tmp_12 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            final Date _tmp_13;
            _tmp_13 = __converters.toDate(_tmp_12);
            if (_tmp_13 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpCreateDate = _tmp_13;
            }
            final CloudConnectionState _tmpState;
            final Integer _tmp_14;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmp_14 = null;
            } else {
              _tmp_14 = _cursor.getInt(_cursorIndexOfState);
            }
            final CloudConnectionState _tmp_15;
            _tmp_15 = __converters.integerToCloudConnectionState(_tmp_14);
            if (_tmp_15 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState', but it was NULL.");
            } else {
              _tmpState = _tmp_15;
            }
            // Built straight from the row. Unlike the observe methods, no consent lookup is made,
            // so only the consent's identifier comes back.
            _result = new CloudConnection(_tmpIdentifier,_tmpPartnerId,_tmpUserId,_tmpReadDataGroupId,_tmpCloudConsentId,_tmpPartnerPublicEncryptionKey,_tmpCreateDate,_tmpState);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closes the cursor, ends the span and returns the one-shot statement to the pool,
          // whether the read succeeded or threw. No OK status is set on this path.
          _cursor.close();
          if (_sentryTracer != null) {
            _sentryTracer.finish();
          }          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Finds the newest consent for a partner, user and deep-link JWT. For example, if two rows match
   * with create_date 1000 and 2000, ORDER BY create_date DESC LIMIT 1 returns the 2000 row. If
   * none match, it returns null.
   */
  @Override
  public Object getCloudConsent(final Identifier<CloudSharingPartner> partnerId,
      final Identifier<User> userId, final String partnerDeeplinkJwt,
      final Continuation<? super CloudAuthorizationConsent> continuation) {
    final String _sql = "SELECT * FROM cloud_authorization_consent_table WHERE partner_id = ? AND user_id = ? AND partner_deeplink_jwt = ? ORDER BY create_date DESC LIMIT 1";
    // Three placeholders, bound in order: partner_id, user_id, partner_deeplink_jwt.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    String _tmp;
    _tmp = __cloudSharingPartnerIdentifierConverter.serializeIdentifier(partnerId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    // The JWT must match the stored string exactly. It is bound with no null branch.
    _statement.bindString(_argIndex, partnerDeeplinkJwt);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CloudAuthorizationConsent>() {
      @Override
      public CloudAuthorizationConsent call() throws Exception {
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryTracer = _sentrySpan != null ? _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao") : null;
        // Runs outside a transaction, and reads at most one row because of the LIMIT.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfPartnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfPartnerDeeplinkJwt = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_deeplink_jwt");
          final int _cursorIndexOfConsented = CursorUtil.getColumnIndexOrThrow(_cursor, "consented");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final CloudAuthorizationConsent _result;
          // No matching row leaves the result null, which the caller receives as the suspended
          // value.
          if (_cursor.moveToFirst()) {
            final Identifier<CloudAuthorizationConsent> _tmpIdentifier;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final Identifier<CloudAuthorizationConsent> _tmp_3;
            _tmp_3 = __cloudAuthorizationConsentIdentifierConverter.deserializeIdentifier(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent>', but it was NULL.");
            } else {
              _tmpIdentifier = _tmp_3;
            }
            final Identifier<CloudSharingPartner> _tmpPartnerId;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfPartnerId)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfPartnerId);
            }
            final Identifier<CloudSharingPartner> _tmp_5;
            _tmp_5 = __cloudSharingPartnerIdentifierConverter.deserializeIdentifier(_tmp_4);
            if (_tmp_5 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner>', but it was NULL.");
            } else {
              _tmpPartnerId = _tmp_5;
            }
            final Identifier<User> _tmpUserId;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfUserId);
            }
            final Identifier<User> _tmp_7;
            _tmp_7 = __userIdentifierConverter.deserializeIdentifier(_tmp_6);
            if (_tmp_7 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
            } else {
              _tmpUserId = _tmp_7;
            }
            final String _tmpPartnerDeeplinkJwt;
            // The JWT column is read with no null check and passed to the model as is.
            _tmpPartnerDeeplinkJwt = _cursor.getString(_cursorIndexOfPartnerDeeplinkJwt);
            final boolean _tmpConsented;
            final int _tmp_8;
            // Any non-zero value counts as consented, so a stored 1 gives true and 0 gives false.
            _tmp_8 = _cursor.getInt(_cursorIndexOfConsented);
            _tmpConsented = _tmp_8 != 0;
            final Date _tmpCreateDate;
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            final Date _tmp_10;
            _tmp_10 = __converters.toDate(_tmp_9);
            if (_tmp_10 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpCreateDate = _tmp_10;
            }
            // The consent is rebuilt with its six columns in constructor order.
            _result = new CloudAuthorizationConsent(_tmpIdentifier,_tmpPartnerId,_tmpUserId,_tmpPartnerDeeplinkJwt,_tmpConsented,_tmpCreateDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor, the span and the pooled statement are all released in this finally, even
          // when a conversion throws.
          _cursor.close();
          if (_sentryTracer != null) {
            _sentryTracer.finish();
          }          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Finds one consent by its identifier; null when there is none.
   */
  @Override
  public Object getCloudConsentById(final Identifier<CloudAuthorizationConsent> identifier,
      final Continuation<? super CloudAuthorizationConsent> continuation) {
    final String _sql = "SELECT * FROM cloud_authorization_consent_table WHERE identifier = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    String _tmp;
    _tmp = __cloudAuthorizationConsentIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CloudAuthorizationConsent>() {
      @Override
      public CloudAuthorizationConsent call() throws Exception {
        ISpan _sentrySpan = Sentry.getSpan();
        ISpan _sentryTracer = _sentrySpan != null ? _sentrySpan.startChild("db.sql.room", "org.bralaren.android.phr.data.cloudsharing.CloudConnectionDao") : null;
        // Runs outside a transaction, and reads at most one row because of the LIMIT.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfPartnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfPartnerDeeplinkJwt = CursorUtil.getColumnIndexOrThrow(_cursor, "partner_deeplink_jwt");
          final int _cursorIndexOfConsented = CursorUtil.getColumnIndexOrThrow(_cursor, "consented");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final CloudAuthorizationConsent _result;
          // No matching row leaves the result null, which the caller receives as the suspended
          // value.
          if (_cursor.moveToFirst()) {
            final Identifier<CloudAuthorizationConsent> _tmpIdentifier;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final Identifier<CloudAuthorizationConsent> _tmp_3;
            _tmp_3 = __cloudAuthorizationConsentIdentifierConverter.deserializeIdentifier(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent>', but it was NULL.");
            } else {
              _tmpIdentifier = _tmp_3;
            }
            final Identifier<CloudSharingPartner> _tmpPartnerId;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfPartnerId)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfPartnerId);
            }
            final Identifier<CloudSharingPartner> _tmp_5;
            _tmp_5 = __cloudSharingPartnerIdentifierConverter.deserializeIdentifier(_tmp_4);
            if (_tmp_5 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner>', but it was NULL.");
            } else {
              _tmpPartnerId = _tmp_5;
            }
            final Identifier<User> _tmpUserId;
            final String _tmp_6;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getString(_cursorIndexOfUserId);
            }
            final Identifier<User> _tmp_7;
            _tmp_7 = __userIdentifierConverter.deserializeIdentifier(_tmp_6);
            if (_tmp_7 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
            } else {
              _tmpUserId = _tmp_7;
            }
            final String _tmpPartnerDeeplinkJwt;
            // The JWT column is read with no null check and passed to the model as is.
            _tmpPartnerDeeplinkJwt = _cursor.getString(_cursorIndexOfPartnerDeeplinkJwt);
            final boolean _tmpConsented;
            final int _tmp_8;
            // Any non-zero value counts as consented, so a stored 1 gives true and 0 gives false.
            _tmp_8 = _cursor.getInt(_cursorIndexOfConsented);
            _tmpConsented = _tmp_8 != 0;
            final Date _tmpCreateDate;
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            final Date _tmp_10;
            _tmp_10 = __converters.toDate(_tmp_9);
            if (_tmp_10 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpCreateDate = _tmp_10;
            }
            // The consent is rebuilt with its six columns in constructor order.
            _result = new CloudAuthorizationConsent(_tmpIdentifier,_tmpPartnerId,_tmpUserId,_tmpPartnerDeeplinkJwt,_tmpConsented,_tmpCreateDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor, the span and the pooled statement are all released in this finally, even
          // when a conversion throws.
          _cursor.close();
          if (_sentryTracer != null) {
            _sentryTracer.finish();
          }          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Fills the values of a map keyed by consent identifier with the matching consent rows, changing
   * the map in place. Callers pass keys with null values, and any key left without a match stays
   * null. Both observe methods depend on this before building their pairs.
   */
  private void __fetchRelationshipcloudAuthorizationConsentTableAsCloudAuthorizationConsent(
      final ArrayMap<String, CloudAuthorizationConsent> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // Nothing to fetch when no connection referenced a consent, for example when the connection
    // table is empty.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Too many keys for one statement: fetch in chunks.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Splits the map into smaller maps of at most MAX_BIND_PARAMETER_CNT keys and calls this
      // method on each, so every chunk takes the single-query path below. The results are merged
      // back into _map. For example, 1500 keys with a limit of 999 run as two queries of 999 and
      // 501.
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipcloudAuthorizationConsentTableAsCloudAuthorizationConsent(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The selected columns are listed explicitly, which is why the fixed column positions below
    // stay valid.
    _stringBuilder.append("SELECT `identifier`,`partner_id`,`user_id`,`partner_deeplink_jwt`,`consented`,`create_date` FROM `cloud_authorization_consent_table` WHERE `identifier` IN (");
    final int _inputSize = __mapKeySet.size();
    // Adds one comma-separated placeholder per key. For example, three keys give "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the key count, because the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      // Keys are bound in key-set order. Order does not matter for an IN list.
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Finds the column used as the map key. If it is absent, the method returns early and every
      // value stays null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "identifier");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Column positions follow the SELECT list above.
      final int _cursorIndexOfIdentifier = 0;
      final int _cursorIndexOfPartnerId = 1;
      final int _cursorIndexOfUserId = 2;
      final int _cursorIndexOfPartnerDeeplinkJwt = 3;
      final int _cursorIndexOfConsented = 4;
      final int _cursorIndexOfCreateDate = 5;
      // Each returned row is turned into a consent and stored under its own identifier.
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Rows whose key is not in the map are skipped. If two rows shared a key, the later one
        // would overwrite the earlier.
        if (_map.containsKey(_tmpKey)) {
          final CloudAuthorizationConsent _item_1;
          final Identifier<CloudAuthorizationConsent> _tmpIdentifier;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfIdentifier)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
          }
          final Identifier<CloudAuthorizationConsent> _tmp_1;
          _tmp_1 = __cloudAuthorizationConsentIdentifierConverter.deserializeIdentifier(_tmp);
          if (_tmp_1 == null) {
            // A NULL or unconvertible identifier in a fetched row throws, which fails the observe
            // query that called this method.
            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent>', but it was NULL.");
          } else {
            _tmpIdentifier = _tmp_1;
          }
          final Identifier<CloudSharingPartner> _tmpPartnerId;
          final String _tmp_2;
          if (_cursor.isNull(_cursorIndexOfPartnerId)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getString(_cursorIndexOfPartnerId);
          }
          final Identifier<CloudSharingPartner> _tmp_3;
          _tmp_3 = __cloudSharingPartnerIdentifierConverter.deserializeIdentifier(_tmp_2);
          if (_tmp_3 == null) {
            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner>', but it was NULL.");
          } else {
            _tmpPartnerId = _tmp_3;
          }
          final Identifier<User> _tmpUserId;
          final String _tmp_4;
          if (_cursor.isNull(_cursorIndexOfUserId)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfUserId);
          }
          final Identifier<User> _tmp_5;
          _tmp_5 = __userIdentifierConverter.deserializeIdentifier(_tmp_4);
          if (_tmp_5 == null) {
            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
          } else {
            _tmpUserId = _tmp_5;
          }
          final String _tmpPartnerDeeplinkJwt;
          _tmpPartnerDeeplinkJwt = _cursor.getString(_cursorIndexOfPartnerDeeplinkJwt);
          final boolean _tmpConsented;
          final int _tmp_6;
          _tmp_6 = _cursor.getInt(_cursorIndexOfConsented);
          // As in getCloudConsent, any non-zero value reads as consented.
          _tmpConsented = _tmp_6 != 0;
          final Date _tmpCreateDate;
          final Long _tmp_7;
          if (_cursor.isNull(_cursorIndexOfCreateDate)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _cursor.getLong(_cursorIndexOfCreateDate);
          }
          final Date _tmp_8;
          _tmp_8 = __converters.toDate(_tmp_7);
          if (_tmp_8 == null) {
            throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
          } else {
            _tmpCreateDate = _tmp_8;
          }
          _item_1 = new CloudAuthorizationConsent(_tmpIdentifier,_tmpPartnerId,_tmpUserId,_tmpPartnerDeeplinkJwt,_tmpConsented,_tmpCreateDate);
          // Replaces the null placeholder for this key with the loaded consent.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      // Closes the cursor whether the loop finished, returned early or threw.
      _cursor.close();
    }
  }

  /**
   * Reports the type converters the database builder must supply for this DAO. The list is empty
   * because every converter used here is created directly as a field of this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
