/*
 * Stores and reads encrypted SHL records in encrypted_shl_table and the proxy rows in
 * data_proxy_for_shl that link a read data group to one of those records, all on the shared
 * RoomDatabase. Typed Identifier values become strings through one converter field per identifier
 * type before binding, and are turned back into Identifiers when rows are read. Inserts, deletes
 * and one-shot lookups suspend through CoroutinesRoom.execute, while the two shl_id queries return
 * Flows that query again whenever data_proxy_for_shl changes. The proxy lookup loads its linked
 * encrypted SHL row through a private helper inside the same transaction. Each database call runs
 * inside a Sentry child span when a parent span is active.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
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

import org.bralaren.android.phr.data.EncryptedSHLIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.WriteDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedSHL;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHLWithProxy;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup;
import org.bralaren.android.phr.data.user.User;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SHLDao_Impl implements SHLDao {
  // Shared by every method and both insertion adapters; transactions begun on it in one method are
  // ended by that same method in a finally block.
  private final RoomDatabase __db;

  // Converter instances are held as fields and used directly, which is why getRequiredConverters
  // can return an empty list. Each converter handles one identifier type only, so a column must
  // always go through the converter that matches its type.
  private final EncryptedSHLIdentifierConverter __encryptedSHLIdentifierConverter = new EncryptedSHLIdentifierConverter();

  private final WriteDataGroupIdentifierConverter __writeDataGroupIdentifierConverter = new WriteDataGroupIdentifierConverter();

  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  private final ReadDataGroupIdentifierConverter __readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

  // Converts the proxy row's Date issue time to a nullable Long and back. The encrypted SHL row
  // instead keeps its issue time as a plain long and does not use this converter.
  private final Converters __converters = new Converters();

  // Created once in the constructor and reused for every insert. Its SQL text and bind positions
  // must stay in the same column order as the INSERT statement it builds.
  private final EntityInsertionAdapter<EncryptedSHL> __insertionAdapterOfEncryptedSHL;

  private final EntityInsertionAdapter<DataProxyForEncryptedSHL> __insertionAdapterOfDataProxyForEncryptedSHL;

  public SHLDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Maps EncryptedSHL into seven positional parameters. The three identifier columns bind SQL
    // NULL when their converter returns null, issued_time and fetched_time bind as raw longs, and
    // the two byte arrays bind as blobs.
    this.__insertionAdapterOfEncryptedSHL = new EntityInsertionAdapter<EncryptedSHL>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row that breaks a uniqueness constraint is deleted first and replaced
        // by the new one, so inserting the same SHL again overwrites it rather than failing.
        return "INSERT OR REPLACE INTO `encrypted_shl_table` (`identifier`,`data_group_id`,`user_id`,`issued_time`,`fetched_time`,`encrypted_shl_data`,`digest`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, EncryptedSHL entity) {
        final String _tmp;
        _tmp = __encryptedSHLIdentifierConverter.serializeIdentifier(entity.getIdentifier());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __writeDataGroupIdentifierConverter.serializeIdentifier(entity.getDataGroupId());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __userIdentifierConverter.serializeIdentifier(entity.getUserId());
        if (_tmp_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_2);
        }
        // Positions 4 and 5 come straight from primitive getters with no converter, so these two
        // columns never receive NULL from this adapter.
        statement.bindLong(4, entity.getIssuedTime());
        statement.bindLong(5, entity.getFetchedTime());
        statement.bindBlob(6, entity.getEncryptedSHLData());
        statement.bindBlob(7, entity.getDigest());
      }
    };
    // Maps DataProxyForEncryptedSHL into eight parameters. The link back to encrypted_shl_table is
    // shl_id, at position 2, which getDataProxyWithEncryptedShl later uses as the key to load the
    // linked SHL row.
    this.__insertionAdapterOfDataProxyForEncryptedSHL = new EntityInsertionAdapter<DataProxyForEncryptedSHL>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `data_proxy_for_shl` (`data_group_id`,`shl_id`,`data_group_source_id`,`user_id`,`issued_time`,`encrypted_dek`,`shl_digest`,`shl_type`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, DataProxyForEncryptedSHL entity) {
        final String _tmp;
        _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(entity.getDataGroupId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __encryptedSHLIdentifierConverter.serializeIdentifier(entity.getEncryptedShlIdentifier());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __writeDataGroupIdentifierConverter.serializeIdentifier(entity.getSourceDataGroupId());
        if (_tmp_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __userIdentifierConverter.serializeIdentifier(entity.getUserId());
        if (_tmp_3 == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp_3);
        }
        final Long _tmp_4;
        // The Date goes through Converters.dateToTimestamp, and a null result binds SQL NULL.
        // Reading the row back then throws IllegalStateException, because the reader requires a
        // non-null Date.
        _tmp_4 = __converters.dateToLong(entity.getIssuedTime());
        if (_tmp_4 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_4);
        }
        statement.bindBlob(6, entity.getEncryptedDEK());
        statement.bindBlob(7, entity.getDigest());
        // shl_type is the column that getShlIdsByType filters on with its IN list.
        statement.bindString(8, entity.getShlType());
      }
    };
  }

  // Writes one SHL and all of its proxies as a single unit. Both inserts share one transaction, so
  // if the proxy insert throws, endTransaction runs without setTransactionSuccessful and the SHL
  // row is rolled back too.
  @Override
  public Object insertEncryptedShlWithProxies(final EncryptedSHL encryptedShl,
      final List<DataProxyForEncryptedSHL> dataProxies, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The span is created only when Sentry already has an active span; otherwise it stays null
        // and every later span call is skipped.
        ISpan _sentry_tracer = Sentry.getSpan();
        ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao") : null;
        __db.beginTransaction();
        try {
          __insertionAdapterOfEncryptedSHL.insert(encryptedShl);
          __insertionAdapterOfDataProxyForEncryptedSHL.insert(dataProxies);
          // Marking success before endTransaction is what commits the writes. The OK status is set
          // only on this path, so a failed call still finishes its span, but without that status.
          __db.setTransactionSuccessful();
          if (_sentry_span != null) {
            _sentry_span.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentry_span != null) {
            _sentry_span.finish();
          }
        }
      }
    }, $completion);
  }

  // Deletes only the listed SHL rows that also belong to the given user. Proxy rows in
  // data_proxy_for_shl are not touched by this statement.
  @Override
  public Object deleteEncryptedShls(final List<Identifier<EncryptedSHL>> shlIds,
      final Identifier<User> userId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        ISpan _sentry_tracer = Sentry.getSpan();
        ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao") : null;
        // The SQL is built at call time because the IN list needs one placeholder per id. For
        // example, three ids give "identifier in (?,?,?) AND user_id is ?".
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM encrypted_shl_table WHERE identifier in (");
        final int _inputSize = shlIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // The IS operator treats two NULLs as equal. If the user converter returns null, this
        // matches rows whose user_id is NULL instead of matching nothing.
        _stringBuilder.append(") AND user_id is ");
        _stringBuilder.append("?");
        final String _sql = _stringBuilder.toString();
        // A fresh statement is compiled for each call, since the placeholder count changes with
        // the list size.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Identifier _item : shlIds) {
          final String _tmp;
          _tmp = __encryptedSHLIdentifierConverter.serializeIdentifier(_item);
          if (_tmp == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _tmp);
          }
          _argIndex++;
        }
        // The user id always takes the last position. With three SHL ids the loop fills positions
        // 1 to 3, and this sets the index to 4.
        _argIndex = 1 + _inputSize;
        final String _tmp_1;
        _tmp_1 = __userIdentifierConverter.serializeIdentifier(userId);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
        // The delete runs inside its own write transaction, which is committed only when
        // executeUpdateDelete returns without throwing.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          if (_sentry_span != null) {
            _sentry_span.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          if (_sentry_span != null) {
            _sentry_span.finish();
          }
        }
      }
    }, $completion);
  }

  // Returns the SHL rows that match both the id set and the user, oldest issued_time first. Ids
  // with no row are left out of the result, so the list can be shorter than the set.
  @Override
  public Object getEncryptedShls(final Set<Identifier<EncryptedSHL>> shlIds,
      final Identifier<User> userId, final Continuation<? super List<EncryptedSHL>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM encrypted_shl_table WHERE identifier in (");
    final int _inputSize = shlIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND user_id is ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY issued_time ASC");
    final String _sql = _stringBuilder.toString();
    // One parameter per id plus one for the user. The order of the bound ids follows the set's
    // iteration order, which does not change the rows returned.
    final int _argCount = _inputSize + 1;
    // The query object is filled on the caller's thread and released in the callable's finally
    // block, so it serves exactly one execution.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Identifier _item : shlIds) {
      final String _tmp;
      _tmp = __encryptedSHLIdentifierConverter.serializeIdentifier(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize;
    final String _tmp_1;
    _tmp_1 = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false means the read runs without a transaction. The cancellation signal lets the
    // read stop when the calling coroutine is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EncryptedSHL>>() {
      @Override
      public List<EncryptedSHL> call() throws Exception {
        ISpan _sentry_tracer = Sentry.getSpan();
        ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao") : null;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfIssuedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "issued_time");
          final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
          final int _cursorIndexOfEncryptedShlData = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_shl_data");
          final int _cursorIndexOfDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "digest");
          final List<EncryptedSHL> _result = new ArrayList<EncryptedSHL>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EncryptedSHL _item_1;
            final Identifier<EncryptedSHL> _tmpIdentifier;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            }
            // A stored NULL, or a value the converter maps to null, throws IllegalStateException
            // here. That aborts the whole call rather than skipping the row.
            _tmpIdentifier = __encryptedSHLIdentifierConverter.deserializeIdentifier(_tmp);
            if (_tmpIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL>', but it was NULL.");
            }
            final Identifier<WriteDataGroup> _tmpIdentifier_1;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDataGroupId)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfDataGroupId);
            }
            _tmpIdentifier_1 = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
            if (_tmpIdentifier_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
            }
            final Identifier<User> _tmpIdentifier_2;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            }
            _tmpIdentifier_2 = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
            if (_tmpIdentifier_2 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
            }
            final long _tmpIssuedTime;
            // issued_time and fetched_time are read as primitives, so a NULL in either column
            // comes back as 0 here instead of throwing.
            _tmpIssuedTime = _cursor.getLong(_cursorIndexOfIssuedTime);
            final long _tmpFetchedTime;
            _tmpFetchedTime = _cursor.getLong(_cursorIndexOfFetchedTime);
            final byte[] _tmpEncryptedShlData;
            _tmpEncryptedShlData = _cursor.getBlob(_cursorIndexOfEncryptedShlData);
            final byte[] _tmpDigest;
            _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
            _item_1 = new EncryptedSHL(_tmpIdentifier,_tmpIdentifier_1,_tmpIdentifier_2,_tmpIssuedTime,_tmpFetchedTime,_tmpEncryptedShlData,_tmpDigest);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_span != null) {
            _sentry_span.finish();
          }
          // The query object is released last, after the cursor closes and the span finishes, so
          // it is never handed back while still in use.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the one proxy that matches all three ids, paired with its linked encrypted SHL.
  // Returns null when no proxy matches. The SHL half is null when the proxy's shl_id has no row in
  // encrypted_shl_table.
  @Override
  public Object getDataProxyWithEncryptedShl(
      final Identifier<ReadDataGroup> readDataGroupId,
      final Identifier<EncryptedSHL> shlId, final Identifier<User> userId,
      final Continuation<? super EncryptedSHLWithProxy> $completion) {
    // All three filters use IS, so a null identifier matches NULL columns. LIMIT 1 means at most
    // one proxy, and so at most one SHL key for the relation fetch.
    final String _sql = "SELECT * FROM data_proxy_for_shl WHERE data_group_id is ? AND shl_id is ? AND user_id is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    final String _tmp_1;
    _tmp_1 = __encryptedSHLIdentifierConverter.serializeIdentifier(shlId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    _argIndex = 3;
    final String _tmp_2;
    _tmp_2 = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_2);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // This read asks for a transaction because it runs two queries, and both must see the same
    // database state.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<EncryptedSHLWithProxy>() {
      @Override
      public EncryptedSHLWithProxy call() throws Exception {
        ISpan _sentry_tracer = Sentry.getSpan();
        ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao") : null;
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
            final int _cursorIndexOfShlId = CursorUtil.getColumnIndexOrThrow(_cursor, "shl_id");
            final int _cursorIndexOfDataGroupSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfIssuedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "issued_time");
            final int _cursorIndexOfEncryptedDek = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
            final int _cursorIndexOfShlDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "shl_digest");
            final int _cursorIndexOfShlType = CursorUtil.getColumnIndexOrThrow(_cursor, "shl_type");
            // The map is keyed by shl_id. The first pass over the cursor puts each key in with a
            // null value, and the helper then replaces those nulls with loaded rows.
            final androidx.collection.ArrayMap<String, EncryptedSHL> _collectionShl = new androidx.collection.ArrayMap<String, EncryptedSHL>();
            while (_cursor.moveToNext()) {
              _collectionShl.put(_cursor.getString(_cursorIndexOfShlId), null);
            }
            // Moves the cursor back before its first row, so the moveToFirst below reads the proxy
            // row again after the key-collection pass.
            _cursor.moveToPosition(-1);
            // Must run before the cursor is mapped, because the lookup below reads the filled-in
            // map. Any key with no matching SHL row stays mapped to null.
            __fetchRelationshipencryptedShlTableAsorgBralarenAndroidPhrDataFhirDatagroupModelsEncryptedSHL(_collectionShl);
            final EncryptedSHLWithProxy _result;
            if (_cursor.moveToFirst()) {
              final DataProxyForEncryptedSHL _tmpDataProxy;
              final Identifier<ReadDataGroup> _tmpIdentifier;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfDataGroupId)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfDataGroupId);
              }
              _tmpIdentifier = __readDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
              if (_tmpIdentifier == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup>', but it was NULL.");
              }
              final Identifier<EncryptedSHL> _tmpIdentifier_1;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfShlId)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfShlId);
              }
              _tmpIdentifier_1 = __encryptedSHLIdentifierConverter.deserializeIdentifier(_tmp_2);
              if (_tmpIdentifier_1 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL>', but it was NULL.");
              }
              final Identifier<WriteDataGroup> _tmpIdentifier_2;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfDataGroupSourceId)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfDataGroupSourceId);
              }
              _tmpIdentifier_2 = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_3);
              if (_tmpIdentifier_2 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
              }
              final Identifier<User> _tmpIdentifier_3;
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfUserId);
              }
              _tmpIdentifier_3 = __userIdentifierConverter.deserializeIdentifier(_tmp_4);
              if (_tmpIdentifier_3 == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
              }
              final Date _tmpIssuedTime;
              final Long _tmp_5;
              if (_cursor.isNull(_cursorIndexOfIssuedTime)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getLong(_cursorIndexOfIssuedTime);
              }
              _tmpIssuedTime = __converters.toDate(_tmp_5);
              if (_tmpIssuedTime == null) {
                throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
              }
              final byte[] _tmpEncryptedDek;
              _tmpEncryptedDek = _cursor.getBlob(_cursorIndexOfEncryptedDek);
              final byte[] _tmpShlDigest;
              _tmpShlDigest = _cursor.getBlob(_cursorIndexOfShlDigest);
              final String _tmpShlType;
              _tmpShlType = _cursor.getString(_cursorIndexOfShlType);
              _tmpDataProxy = new DataProxyForEncryptedSHL(_tmpIdentifier,_tmpIdentifier_1,_tmpIdentifier_2,_tmpIdentifier_3,_tmpIssuedTime,_tmpEncryptedDek,_tmpShlDigest,_tmpShlType);
              final EncryptedSHL _tmpEncryptedShl;
              // Looks up the SHL by the same shl_id string that was used as the map key during the
              // first pass.
              _tmpEncryptedShl = _collectionShl.get(_cursor.getString(_cursorIndexOfShlId));
              _result = new EncryptedSHLWithProxy(_tmpDataProxy,_tmpEncryptedShl);
            } else {
              _result = null;
            }
            // Commits only the read transaction. It is reached both when a row was found and when
            // the result is null.
            __db.setTransactionSuccessful();
            if (_sentry_span != null) {
              _sentry_span.setStatus(SpanStatus.OK);
            }
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
          if (_sentry_span != null) {
            _sentry_span.finish();
          }
        }
      }
    }, $completion);
  }

  // Emits the shl_id values of every proxy row in the given read data group. It returns SHL ids,
  // not data group ids. Duplicates are kept if several proxies share an shl_id.
  @Override
  public Flow<List<String>> getSharedDataGroupIds(final Identifier<ReadDataGroup> readDataGroupId) {
    final String _sql = "SELECT shl_id FROM data_proxy_for_shl WHERE data_group_id is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The callable runs again every time data_proxy_for_shl is invalidated, and each run reuses
    // the same bound query, so a new list is emitted after each change to that table.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_proxy_for_shl"}, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        ISpan _sentry_tracer = Sentry.getSpan();
        ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao") : null;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Column 0 is the only selected column, shl_id.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_span != null) {
            _sentry_span.finish();
          }
        }
      }

      // The query object is reused by every emission, so it is released only when this callable is
      // finalized, not after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the shl_id values of proxies in one read data group whose shl_type is in the given set.
  // If the set is empty the IN list is empty, no row matches, and each emission is an empty list.
  @Override
  public Flow<List<String>> getShlIdsByType(final Identifier<ReadDataGroup> readDataGroupId,
      final Set<String> shlTypes) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT shl_id FROM data_proxy_for_shl WHERE shl_type in (");
    final int _inputSize = shlTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND data_group_id is ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Types are bound as plain strings with no converter, starting at position 1. The data group
    // id follows them at position size + 1.
    for (String _item : shlTypes) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    _argIndex = 1 + _inputSize;
    final String _tmp;
    _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Watches only data_proxy_for_shl, so changes to encrypted_shl_table never cause a new
    // emission here.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_proxy_for_shl"}, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        ISpan _sentry_tracer = Sentry.getSpan();
        ISpan _sentry_span = _sentry_tracer != null ? _sentry_tracer.startChild("db.sql.room", "org.bralaren.android.phr.data.fhir.datagroup.dao.SHLDao") : null;
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item_1;
            _item_1 = _cursor.getString(0);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_span != null) {
            _sentry_span.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fills each key of the given map with the EncryptedSHL whose identifier equals that key. It
  // must be called with a map whose keys are already set, and the getDataProxyWithEncryptedShl
  // transaction is still open when it runs.
  private void __fetchRelationshipencryptedShlTableAsorgBralarenAndroidPhrDataFhirDatagroupModelsEncryptedSHL(
      final androidx.collection.ArrayMap<String, EncryptedSHL> _map) {
    // An empty key set returns before any query is run, and the map is left as it was.
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are fetched in batches to stay within SQLite's bind variable limit.
    if (_map.size() > 999) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipencryptedShlTableAsorgBralarenAndroidPhrDataFhirDatagroupModelsEncryptedSHL(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `identifier`,`data_group_id`,`user_id`,`issued_time`,`fetched_time`,`encrypted_shl_data`,`digest` FROM `encrypted_shl_table` WHERE `identifier` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One placeholder per key with no other parameters. For example, one key gives "IN (?)" and a
    // single bind at position 1.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // This query runs inside the caller's transaction and has no cancellation signal of its own.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the identifier column were missing, the method would return early and leave every map
      // value null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "identifier");
      if (_itemKeyIndex == -1) {
        return;
      }
      // The column positions are fixed because the SELECT names its seven columns in this exact
      // order. Changing that column list means changing these indices too.
      final int _cursorIndexOfIdentifier = 0;
      final int _cursorIndexOfDataGroupId = 1;
      final int _cursorIndexOfUserId = 2;
      final int _cursorIndexOfIssuedTime = 3;
      final int _cursorIndexOfFetchedTime = 4;
      final int _cursorIndexOfEncryptedShlData = 5;
      final int _cursorIndexOfDigest = 6;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Only rows whose identifier is already a key are stored, and each such row overwrites
        // that key's null placeholder.
        if (_map.containsKey(_tmpKey)) {
          final EncryptedSHL _item_1;
          final Identifier<EncryptedSHL> _tmpIdentifier;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfIdentifier)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
          }
          _tmpIdentifier = __encryptedSHLIdentifierConverter.deserializeIdentifier(_tmp);
          if (_tmpIdentifier == null) {
            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL>', but it was NULL.");
          }
          final Identifier<WriteDataGroup> _tmpIdentifier_1;
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfDataGroupId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfDataGroupId);
          }
          _tmpIdentifier_1 = __writeDataGroupIdentifierConverter.deserializeIdentifier(_tmp_1);
          if (_tmpIdentifier_1 == null) {
            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
          }
          final Identifier<User> _tmpIdentifier_2;
          final String _tmp_2;
          if (_cursor.isNull(_cursorIndexOfUserId)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
          }
          _tmpIdentifier_2 = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
          if (_tmpIdentifier_2 == null) {
            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
          }
          final long _tmpIssuedTime;
          _tmpIssuedTime = _cursor.getLong(_cursorIndexOfIssuedTime);
          final long _tmpFetchedTime;
          _tmpFetchedTime = _cursor.getLong(_cursorIndexOfFetchedTime);
          final byte[] _tmpEncryptedShlData;
          _tmpEncryptedShlData = _cursor.getBlob(_cursorIndexOfEncryptedShlData);
          final byte[] _tmpDigest;
          _tmpDigest = _cursor.getBlob(_cursorIndexOfDigest);
          _item_1 = new EncryptedSHL(_tmpIdentifier,_tmpIdentifier_1,_tmpIdentifier_2,_tmpIssuedTime,_tmpFetchedTime,_tmpEncryptedShlData,_tmpDigest);
          // Stored under the raw column string rather than the converted Identifier, so a key must
          // match the stored text exactly.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Empty, because this class creates every converter it needs as a field rather than having them
  // supplied.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
