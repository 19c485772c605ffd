/*
 * Maps VerifiableCredentialDao calls onto SQL against the credential, proxy and type tables. Each
 * suspend method builds and binds its statement, then hands a Callable to CoroutinesRoom.execute,
 * which runs it on Room's executor and resumes the caller with the result. The Flow method hands
 * its Callable to CoroutinesRoom.createFlow, which re-runs it when its table changes. Identifiers
 * cross the database boundary as strings through the per-type converters held in fields, and Dates
 * as longs through Converters. The proxy-with-credential read collects credential ids first, loads
 * them with one IN query, and then pairs each proxy with its credential.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.VerifiableCredentialIdentifierConverter;
import org.bralaren.android.phr.data.WriteDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedVerifiableCredential;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialType;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxy;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup;
import org.bralaren.android.phr.data.user.User;

/**
 * Room DAO for encrypted_verifiable_credential_table, data_proxy_for_vc and
 * encrypted_verifiable_credential_type_table, written by hand in the form of the other DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VerifiableCredentialDao_Impl implements VerifiableCredentialDao {
  // All statements, transactions and flows go through this database; the adapters below are bound
  // to it.
  private final RoomDatabase __db;

  // Each insertion adapter compiles its INSERT OR REPLACE once and binds one entity per row; a row
  // clashing on a key or unique constraint is removed and replaced.
  private final EntityInsertionAdapter<EncryptedVerifiableCredential> __insertionAdapterOfEncryptedVerifiableCredential;

  private final EntityInsertionAdapter<DataProxyForEncryptedVerifiableCredential> __insertionAdapterOfDataProxyForEncryptedVerifiableCredential;

  private final EntityInsertionAdapter<EncryptedVerifiableCredentialType> __insertionAdapterOfEncryptedVerifiableCredentialType;

  // One converter per identifier type: serializeIdentifier gives the TEXT stored in a column and
  // deserializeIdentifier turns it back, with null on either side meaning SQL NULL.
  private final VerifiableCredentialIdentifierConverter __verifiableCredentialIdentifierConverter = new VerifiableCredentialIdentifierConverter();

  private final ReadDataGroupIdentifierConverter __readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

  private final WriteDataGroupIdentifierConverter __writeDataGroupIdentifierConverter = new WriteDataGroupIdentifierConverter();

  private final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  // Converts Dates to and from the long stored in the time columns; a null result is bound as
  // NULL.
  private final Converters __converters = new Converters();

  public VerifiableCredentialDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEncryptedVerifiableCredential = new EntityInsertionAdapter<EncryptedVerifiableCredential>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Ten columns, bound below at positions 1 to 10 in this exact order.
        return "INSERT OR REPLACE INTO `encrypted_verifiable_credential_table` (`identifier`,`sub_did_short_identifier`,`iss_did_short_identifier`,`source_data_group_id`,`provider_id`,`user_id`,`fetched_time`,`issued_time`,`encrypted_vc_jwt`,`digest`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EncryptedVerifiableCredential entity) {
        // Positions follow the column list: 1 is identifier, 6 is user_id, 7 is fetched_time as
        // the long from dateToLong.
        bindString(statement, 1, __verifiableCredentialIdentifierConverter.serializeIdentifier(entity.getIdentifier()));
        bindString(statement, 2, entity.getSubDIDShortIdentifier());
        bindString(statement, 3, entity.getIssDIDShortIdentifier());
        bindString(statement, 4, __writeDataGroupIdentifierConverter.serializeIdentifier(entity.getSourceDataGroupId()));
        bindString(statement, 5, __dataProviderIdentifierConverter.serializeIdentifier(entity.getProviderId()));
        bindString(statement, 6, __userIdentifierConverter.serializeIdentifier(entity.getUserId()));
        bindLong(statement, 7, __converters.dateToLong(entity.getFetchedTime()));
        // issued_time is a primitive long on the entity, so it is bound directly with no null
        // case.
        statement.bindLong(8, entity.getIssuedTime());
        statement.bindBlob(9, entity.getEncryptedVCJWT());
        statement.bindBlob(10, entity.getDigest());
      }
    };
    this.__insertionAdapterOfDataProxyForEncryptedVerifiableCredential = new EntityInsertionAdapter<DataProxyForEncryptedVerifiableCredential>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Eight columns: a proxy links a read data group to a credential through vc_id and carries
        // the encrypted_dek and vc_digest blobs.
        return "INSERT OR REPLACE INTO `data_proxy_for_vc` (`data_group_id`,`vc_id`,`data_group_source_id`,`provider_id`,`user_id`,`fetched_time`,`encrypted_dek`,`vc_digest`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DataProxyForEncryptedVerifiableCredential entity) {
        bindString(statement, 1, __readDataGroupIdentifierConverter.serializeIdentifier(entity.getDataGroupId()));
        // The credential id comes from entity.getIdentifier and lands in vc_id, the column the
        // relation lookup matches on.
        bindString(statement, 2, __verifiableCredentialIdentifierConverter.serializeIdentifier(entity.getIdentifier()));
        bindString(statement, 3, __writeDataGroupIdentifierConverter.serializeIdentifier(entity.getSourceDataGroupId()));
        bindString(statement, 4, __dataProviderIdentifierConverter.serializeIdentifier(entity.getProviderId()));
        bindString(statement, 5, __userIdentifierConverter.serializeIdentifier(entity.getUserId()));
        bindLong(statement, 6, __converters.dateToLong(entity.getFetchedTime()));
        statement.bindBlob(7, entity.getEncryptedDEK());
        statement.bindBlob(8, entity.getVcDigest());
      }
    };
    this.__insertionAdapterOfEncryptedVerifiableCredentialType = new EntityInsertionAdapter<EncryptedVerifiableCredentialType>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // One row per credential id and type string, with its creation date as a long.
        return "INSERT OR REPLACE INTO `encrypted_verifiable_credential_type_table` (`vc_id`,`type`,`create_date`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EncryptedVerifiableCredentialType entity) {
        bindString(statement, 1, __verifiableCredentialIdentifierConverter.serializeIdentifier(entity.getVcId()));
        bindString(statement, 2, entity.getType());
        bindLong(statement, 3, __converters.dateToLong(entity.getCreateDate()));
      }
    };
  }

  // Binds SQL NULL for a null value instead of passing null to the statement's bindString.
  private static void bindString(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  // Takes a boxed Long so the nullable result of dateToLong can be passed; it is unboxed only on
  // the non-null path.
  private static void bindLong(final SupportSQLiteStatement statement, final int index, final Long value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindLong(index, value);
    }
  }

  // A NULL column comes back as null instead of being handed to getString.
  private static String getStringOrNull(final Cursor cursor, final int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  // Without this check a NULL column would read as 0 and convert to a real Date.
  private static Long getLongOrNull(final Cursor cursor, final int index) {
    return cursor.isNull(index) ? null : cursor.getLong(index);
  }

  // Passing true runs the Callable on Room's transaction executor; the caller suspends until it
  // returns.
  @Override
  public Object insertCredentials(final List<EncryptedVerifiableCredential> credentials,
      final List<DataProxyForEncryptedVerifiableCredential> proxies,
      final List<EncryptedVerifiableCredentialType> types,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The three lists go in one transaction, so a failure leaves none of them written.
        __db.beginTransaction();
        try {
          // Credentials go in first, then proxies, then types; an empty list simply inserts no
          // rows.
          __insertionAdapterOfEncryptedVerifiableCredential.insert(credentials);
          __insertionAdapterOfDataProxyForEncryptedVerifiableCredential.insert(proxies);
          __insertionAdapterOfEncryptedVerifiableCredentialType.insert(types);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction runs even when an insert throws, so no transaction is left open on the
          // executor thread.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getCredentialAndProxy(final Identifier<ReadDataGroup> readDataGroupId,
      final Identifier<EncryptedVerifiableCredential> vcID,
      final Continuation<? super EncryptedVerifiableCredentialWithProxy> $completion) {
    // `is` rather than `=` lets a NULL-serialized id match NULL columns; LIMIT 1 keeps at most one
    // proxy row.
    final String _sql = "SELECT * FROM data_proxy_for_vc WHERE data_group_id is ? AND vc_id is ? LIMIT 1";
    // The query object comes from Room's pool and is released in the inner finally once the read
    // is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    final String _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    final String _tmp_1 = __verifiableCredentialIdentifierConverter.serializeIdentifier(vcID);
    if (_tmp_1 == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, _tmp_1);
    }
    // Cancelling the calling coroutine cancels the running query through this signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // @Transaction: the proxy row and its credential are read against the same database state.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<EncryptedVerifiableCredentialWithProxy>() {
      @Override
      public EncryptedVerifiableCredentialWithProxy call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Each column must exist or getColumnIndexOrThrow throws, so a schema mismatch fails
            // instead of reading a wrong column.
            final int _cursorIndexOfDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_id");
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_id");
            final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_group_source_id");
            final int _cursorIndexOfProviderId = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fetched_time");
            final int _cursorIndexOfEncryptedDEK = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypted_dek");
            final int _cursorIndexOfVcDigest = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_digest");
            // First pass: each row's vc_id becomes a key with a null value, to be filled by one
            // batch lookup; with LIMIT 1 there is at most one key.
            final ArrayMap<String, EncryptedVerifiableCredential> _collectionCredential = new ArrayMap<String, EncryptedVerifiableCredential>();
            while (_cursor.moveToNext()) {
              _collectionCredential.put(_cursor.getString(_cursorIndexOfIdentifier), null);
            }
            // Rewinds after the scan; the proxy row is then read again through moveToFirst.
            _cursor.moveToPosition(-1);
            // Fills each key's value with its credential row; a key with no matching credential
            // keeps null.
            __fetchRelationshipencryptedVerifiableCredentialTable(_collectionCredential);
            final EncryptedVerifiableCredentialWithProxy _result;
            // No proxy row for the group and credential gives a null result rather than an
            // exception.
            if (_cursor.moveToFirst()) {
              // Columns declared non-null throw IllegalStateException when NULL or not
              // convertible; provider_id alone may be null here.
              final Identifier<ReadDataGroup> _tmpDataGroupId = __readDataGroupIdentifierConverter.deserializeIdentifier(getStringOrNull(_cursor, _cursorIndexOfDataGroupId));
              if (_tmpDataGroupId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup>', but it was NULL.");
              }
              final Identifier<EncryptedVerifiableCredential> _tmpIdentifier = __verifiableCredentialIdentifierConverter.deserializeIdentifier(getStringOrNull(_cursor, _cursorIndexOfIdentifier));
              if (_tmpIdentifier == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential>', but it was NULL.");
              }
              final Identifier<WriteDataGroup> _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(getStringOrNull(_cursor, _cursorIndexOfSourceDataGroupId));
              if (_tmpSourceDataGroupId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup>', but it was NULL.");
              }
              final Identifier<DataProvider> _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(getStringOrNull(_cursor, _cursorIndexOfProviderId));
              final Identifier<User> _tmpUserId = __userIdentifierConverter.deserializeIdentifier(getStringOrNull(_cursor, _cursorIndexOfUserId));
              if (_tmpUserId == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
              }
              final Date _tmpFetchedTime = __converters.toDate(getLongOrNull(_cursor, _cursorIndexOfFetchedTime));
              if (_tmpFetchedTime == null) {
                throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
              }
              final byte[] _tmpEncryptedDEK = _cursor.getBlob(_cursorIndexOfEncryptedDEK);
              final byte[] _tmpVcDigest = _cursor.getBlob(_cursorIndexOfVcDigest);
              final DataProxyForEncryptedVerifiableCredential _tmpProxy = new DataProxyForEncryptedVerifiableCredential(_tmpDataGroupId, _tmpIdentifier, _tmpSourceDataGroupId, _tmpProviderId, _tmpUserId, _tmpFetchedTime, _tmpEncryptedDEK, _tmpVcDigest);
              // The lookup gives null when no credential row matched this vc_id.
              final EncryptedVerifiableCredential _tmpEncryptedVerifiableCredential = _collectionCredential.get(_cursor.getString(_cursorIndexOfIdentifier));
              _result = new EncryptedVerifiableCredentialWithProxy(_tmpProxy, _tmpEncryptedVerifiableCredential);
            } else {
              _result = null;
            }
            // Marked successful only after the whole result is built, so an exception above ends
            // the transaction without committing.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed and the pooled statement released even when mapping throws.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Builds the IN list at call time with one placeholder per id: e.g. three ids give `in (?,?,?)
  // AND user_id is ?`, with the user bound at index 4.
  @Override
  public Object deleteCredentials(final List<Identifier<EncryptedVerifiableCredential>> identifiers,
      final Identifier<User> userId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM encrypted_verifiable_credential_table WHERE identifier in (");
        // An empty list yields `in ()`, which SQLite accepts and which matches no row.
        final int _inputSize = identifiers.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND user_id is ?");
        // Compiled inside the Callable, so building and compiling the SQL happen on Room's
        // executor, not the caller's thread.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        // The index keeps counting past the ids so the user id lands right after the last one.
        int _argIndex = 1;
        for (Identifier<EncryptedVerifiableCredential> _item : identifiers) {
          final String _tmp = __verifiableCredentialIdentifierConverter.serializeIdentifier(_item);
          if (_tmp == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _tmp);
          }
          _argIndex++;
        }
        final String _tmp_1 = __userIdentifierConverter.serializeIdentifier(userId);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
        // The delete runs in its own transaction, committed only if executeUpdateDelete returns
        // without throwing.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object hasCredential(final Identifier<EncryptedVerifiableCredential> vcID,
      final Identifier<User> userIdentifier, final Continuation<? super Boolean> $completion) {
    // An aggregate without GROUP BY always yields exactly one row; e.g. no match gives 0 > 0,
    // which reads back as false.
    final String _sql = "SELECT COUNT(*) > 0 FROM encrypted_verifiable_credential_table WHERE identifier is ? AND user_id is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    final String _tmp = __verifiableCredentialIdentifierConverter.serializeIdentifier(vcID);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    final String _tmp_1 = __userIdentifierConverter.serializeIdentifier(userIdentifier);
    if (_tmp_1 == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, _tmp_1);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a plain read, not run on the transaction executor.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      @NonNull
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            // SQLite returns the comparison as the integer 1 or 0.
            _result = _cursor.getInt(0) != 0;
          } else {
            _result = false;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Matches ids for any user, oldest fetched_time first; ids with no row are skipped, so the list
  // can be shorter than the set.
  @Override
  public Object getCredentialsByIdentifiers(final Set<Identifier<EncryptedVerifiableCredential>> identifiers,
      final Continuation<? super List<EncryptedVerifiableCredential>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM encrypted_verifiable_credential_table WHERE identifier in (");
    final int _inputSize = identifiers.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY fetched_time ASC");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the set size, and values are bound in the set's iteration order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (Identifier<EncryptedVerifiableCredential> _item : identifiers) {
      final String _tmp = __verifiableCredentialIdentifierConverter.serializeIdentifier(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EncryptedVerifiableCredential>>() {
      @Override
      @NonNull
      public List<EncryptedVerifiableCredential> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized from the cursor's row count; each row is mapped by the shared entity converter.
          final List<EncryptedVerifiableCredential> _result = new ArrayList<EncryptedVerifiableCredential>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_EncryptedVerifiableCredential(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<String>> observeCredentialIds(final Identifier<ReadDataGroup> readDataGroupId) {
    // The statement is bound once here and reused every time the flow re-runs the query.
    final String _sql = "SELECT vc_id FROM data_proxy_for_vc WHERE data_group_id is ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    final String _tmp = __readDataGroupIdentifierConverter.serializeIdentifier(readDataGroupId);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, _tmp);
    }
    // Room re-runs the Callable and emits a new list whenever data_proxy_for_vc is written;
    // changes to the other tables do not trigger it.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"data_proxy_for_vc"}, new Callable<List<String>>() {
      @Override
      @NonNull
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // A NULL vc_id is passed through as a null element.
            _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays usable for the next emission.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Release waits until the Callable is garbage-collected, since any later emission still
        // needs the statement.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty, so this DAO needs no converter instances from the database builder; it
    // creates its own in fields.
    return Collections.emptyList();
  }

  // Maps the current cursor row to a credential; getColumnIndex finds columns by name, so both
  // SELECT * callers can share it whatever their column order.
  private EncryptedVerifiableCredential __entityCursorConverter_EncryptedVerifiableCredential(final Cursor cursor) {
    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndex(cursor, "identifier");
    final int _cursorIndexOfSubDIDShortIdentifier = CursorUtil.getColumnIndex(cursor, "sub_did_short_identifier");
    final int _cursorIndexOfIssDIDShortIdentifier = CursorUtil.getColumnIndex(cursor, "iss_did_short_identifier");
    final int _cursorIndexOfSourceDataGroupId = CursorUtil.getColumnIndex(cursor, "source_data_group_id");
    final int _cursorIndexOfProviderId = CursorUtil.getColumnIndex(cursor, "provider_id");
    final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(cursor, "user_id");
    final int _cursorIndexOfFetchedTime = CursorUtil.getColumnIndex(cursor, "fetched_time");
    final int _cursorIndexOfIssuedTime = CursorUtil.getColumnIndex(cursor, "issued_time");
    final int _cursorIndexOfEncryptedVCJWT = CursorUtil.getColumnIndex(cursor, "encrypted_vc_jwt");
    final int _cursorIndexOfDigest = CursorUtil.getColumnIndex(cursor, "digest");
    // identifier, user_id and fetched_time must be non-null or IllegalStateException is thrown;
    // sub_did_short_identifier, iss_did_short_identifier, source_data_group_id and provider_id may
    // be null.
    final Identifier<EncryptedVerifiableCredential> _tmpIdentifier = __verifiableCredentialIdentifierConverter.deserializeIdentifier(getStringOrNull(cursor, _cursorIndexOfIdentifier));
    if (_tmpIdentifier == null) {
      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential>', but it was NULL.");
    }
    final String _tmpSubDIDShortIdentifier = getStringOrNull(cursor, _cursorIndexOfSubDIDShortIdentifier);
    final String _tmpIssDIDShortIdentifier = getStringOrNull(cursor, _cursorIndexOfIssDIDShortIdentifier);
    final Identifier<WriteDataGroup> _tmpSourceDataGroupId = __writeDataGroupIdentifierConverter.deserializeIdentifier(getStringOrNull(cursor, _cursorIndexOfSourceDataGroupId));
    final Identifier<DataProvider> _tmpProviderId = __dataProviderIdentifierConverter.deserializeIdentifier(getStringOrNull(cursor, _cursorIndexOfProviderId));
    final Identifier<User> _tmpUserId = __userIdentifierConverter.deserializeIdentifier(getStringOrNull(cursor, _cursorIndexOfUserId));
    if (_tmpUserId == null) {
      throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.user.User>', but it was NULL.");
    }
    final Date _tmpFetchedTime = __converters.toDate(getLongOrNull(cursor, _cursorIndexOfFetchedTime));
    if (_tmpFetchedTime == null) {
      throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
    }
    // issued_time is read as a primitive long, so a NULL column would become 0.
    final long _tmpIssuedTime = cursor.getLong(_cursorIndexOfIssuedTime);
    final byte[] _tmpEncryptedVCJWT = cursor.getBlob(_cursorIndexOfEncryptedVCJWT);
    final byte[] _tmpDigest = cursor.getBlob(_cursorIndexOfDigest);
    return new EncryptedVerifiableCredential(_tmpIdentifier, _tmpSubDIDShortIdentifier, _tmpIssDIDShortIdentifier, _tmpSourceDataGroupId, _tmpProviderId, _tmpUserId, _tmpFetchedTime, _tmpIssuedTime, _tmpEncryptedVCJWT, _tmpDigest);
  }

  // Loads every credential named by the map's keys with one IN query and stores each under its
  // identifier; it runs inside the caller's transaction and leaves the caller's cursor open.
  private void __fetchRelationshipencryptedVerifiableCredentialTable(
      @NonNull final ArrayMap<String, EncryptedVerifiableCredential> _map) {
    // An empty map would produce `IN ()`; returning early skips the query.
    if (_map.isEmpty()) {
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `encrypted_verifiable_credential_table` WHERE `identifier` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Keys are bound in the map's key order; e.g. two keys give `IN (?,?)` with the first at 1 and
    // the second at 2.
    for (String _item : _map.keySet()) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "identifier");
      // Without an identifier column, rows cannot be matched to keys, so every value stays null.
      if (_itemKeyIndex == -1) {
        return;
      }
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        // Only rows whose identifier was requested are stored; the map's key set is never grown
        // here.
        if (_map.containsKey(_tmpKey)) {
          _map.put(_tmpKey, __entityCursorConverter_EncryptedVerifiableCredential(_cursor));
        }
      }
    } finally {
      // Only this lookup's cursor and pooled statement are closed.
      _cursor.close();
      _stmt.release();
    }
  }
}
