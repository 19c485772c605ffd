/*
 * Reads and writes request-log rows in data_query_request_log_table through Room: it inserts one
 * log, loads one log by identifier, and exposes Flows of logs. In each Flow result, every log
 * carries its response logs, and every response carries its returned-record logs. Identifiers and
 * dates are turned to and from their column forms by converter fields that the insert, the queries
 * and the relation loaders all share. Each Flow query first reads the parent rows inside a
 * transaction and collects their identifiers as keys. It then calls the response loader, which
 * calls the returned-record loader, so each emission reads three tables. A change to any of those
 * tables makes the Flow run again.
 */
package org.bralaren.android.phr.data.log.dataquery;

import android.database.Cursor;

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
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.phr.data.ConnectionIdentifierConverter;
import org.bralaren.android.phr.data.DataQueryRequestLogIdentifierConverter;
import org.bralaren.android.phr.data.DataQueryResponseLogIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.RecordIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord;
import org.bralaren.android.phr.data.user.User;

/**
 * Holds the database plus one converter instance per column type. The relation loaders below fill
 * caller-owned maps in place rather than returning values.
 */
public final class DataQueryRequestLogDao_Impl implements DataQueryRequestLogDao {
  /**
   * The database passed to the constructor. Every query, transaction and the insertion adapter
   * runs against it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and used only by insert. It owns the INSERT text and the mapping
   * of fields to placeholders.
   */
  private final EntityInsertionAdapter<DataQueryRequestLog> __insertionAdapterOfDataQueryRequestLog;

  /**
   * Turns Identifier<DataQueryRequestLog> into its string column form and back. It is used for the
   * identifier column on insert and lookup, and to parse request_identifier in response rows.
   */
  private final DataQueryRequestLogIdentifierConverter __dataQueryRequestLogIdentifierConverter = new DataQueryRequestLogIdentifierConverter();

  /**
   * Serializes user identifiers for the user_id column and for the WHERE user_id IS ? filters. It
   * also parses them back when rows are read.
   */
  private final UserIdentifierConverter __userIdentifierConverter = new UserIdentifierConverter();

  /**
   * Used only for the connection_id column, both when binding on insert and when reading it back.
   */
  private final ConnectionIdentifierConverter __connectionIdentifierConverter = new ConnectionIdentifierConverter();

  /**
   * Converts Date to and from Long for the expiration and create_date columns, and for the range
   * bounds of the in-range query.
   */
  private final Converters __converters = new Converters();

  /**
   * Used only by the two relation loaders, to parse response identifiers found in response rows
   * and in returned-record rows.
   */
  private final DataQueryResponseLogIdentifierConverter __dataQueryResponseLogIdentifierConverter = new DataQueryResponseLogIdentifierConverter();

  /**
   * Parses the record_identifier column of returned-record rows into
   * Identifier<EncryptedFHIRRRecord>.
   */
  private final RecordIdentifierConverter __recordIdentifierConverter = new RecordIdentifierConverter();

  /**
   * Keeps the database and binds the insertion adapter to it. No query runs here.
   */
  public DataQueryRequestLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataQueryRequestLog = new EntityInsertionAdapter<DataQueryRequestLog>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a row that breaks a uniqueness or key constraint fails the statement with
        // an exception instead of replacing the row. The eight placeholders follow the column
        // list, and bind fills them as indices 1 to 8.
        return "INSERT OR ABORT INTO `data_query_request_log_table` (`identifier`,`access_token`,`app_id`,`user_id`,`connection_id`,`enc_query`,`expiration`,`create_date`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Fills the placeholders in the same column order as createQuery. Any value that is null, or
      // that converts to null, is bound as SQL NULL rather than as a value.
      @Override
      public void bind(SupportSQLiteStatement stmt, DataQueryRequestLog value) {
        final String _tmp;
        // The identifier is stored as the converter's string. If the converter returns null, the
        // column gets NULL.
        _tmp = __dataQueryRequestLogIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // The access token bytes go into a BLOB column unchanged. Nothing here transforms them.
        if (value.getAccessToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.getAccessToken());
        }
        // app_id is stored as plain text. Its NULL handling matters later, because the app filters
        // compare it with IS.
        if (value.getAppId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAppId());
        }
        final String _tmp_1;
        // The user identifier is stored as a string so that the user_id IS ? filters can compare
        // it with a string bound the same way.
        _tmp_1 = __userIdentifierConverter.serializeIdentifier(value.getUserId());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __connectionIdentifierConverter.serializeIdentifier(value.getConnectionId());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        // The encrypted query bytes are written as-is. No encryption or decryption happens in this
        // class.
        if (value.getEncQuery() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.getEncQuery());
        }
        final Long _tmp_3;
        // Dates are stored as Long values from the shared converter. A null result binds NULL,
        // which the readers turn back into a null Date.
        _tmp_3 = __converters.dateToLong(value.getExpiration());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final Long _tmp_4;
        // create_date drives the ORDER BY create_date DESC of every Flow query and the range
        // filter, so its Long form decides the ordering.
        _tmp_4 = __converters.dateToLong(value.getCreateDate());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_4);
        }
      }
    };
  }

  /**
   * Loads the responses for the given map of requests. The result is stored in the given map.
   */
  private void __fetchRelationshipdataQueryResponseLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryResponseLog(
      final ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>> _map) {
    // Keys are request identifier strings. Each value is the list that will receive that request's
    // responses.
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to match, so the method returns without running a query.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // More than 999 keys would need more than 999 bound parameters in one IN list, so the keys are
    // split into batches. For example, 2,500 keys give calls of 999, 999 and 502.
    if (_map.size() > 999) {
      // Process large key sets in batches of 999
      ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>> _tmpInnerMap = new ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>>(999);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        // The inner map holds the same list objects as _map, so when a batch fills its lists, the
        // caller's map is filled as well.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch is sent through this same method. Because it holds at most 999 keys, the
        // recursive call takes the single-query path below.
        if (_tmpIndex == 999) {
          __fetchRelationshipdataQueryResponseLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryResponseLog(_tmpInnerMap);
          // A fresh inner map is started instead of clearing the old one.
          _tmpInnerMap = new ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial batch, such as the 502 leftover keys in the 2,500 example. An exact
      // multiple of 999 leaves _tmpIndex at 0 and skips this call.
      if (_tmpIndex > 0) {
        __fetchRelationshipdataQueryResponseLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryResponseLog(_tmpInnerMap);
      }
      // All batches are done, so the single-query code below must not run on the full map.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects only the three response columns. Rows are matched to requests through
    // request_identifier.
    _stringBuilder.append("SELECT `identifier`,`request_identifier`,`create_date` FROM `data_query_response_log_table` WHERE `request_identifier` IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends one comma-separated ? per key. For example, 3 keys give "?,?,?".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per key. Keys are bound from index 1 in the key set's iteration order.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Passing true lets Room copy the rows into memory when needed. This cursor is walked twice,
    // with the nested record query run in between.
    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
    try {
      // If request_identifier is absent, no row can be attached to a request, so the method
      // returns. The finally block still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "request_identifier");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndex(_cursor, "identifier");
      final int _cursorIndexOfRequestIdentifier = CursorUtil.getColumnIndex(_cursor, "request_identifier");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndex(_cursor, "create_date");
      // The first pass collects each distinct response identifier as a key with an empty set.
      // These sets are filled by the returned-record loader.
      final ArrayMap<String, HashSet<DataQueryReturnedRecordLog>> _collectionrecords = new ArrayMap<String, HashSet<DataQueryReturnedRecordLog>>();
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
        // The null check keeps only one set per identifier when the same response identifier
        // appears in more than one row.
        if (_collectionrecords.get(_tmpKey) == null) {
          _collectionrecords.put(_tmpKey, new HashSet<DataQueryReturnedRecordLog>());
        }
      }
      // Rewinds to before the first row so the second pass sees every row again.
      _cursor.moveToPosition(-1);
      // The record sets must be filled before the second pass, because that pass places each set
      // into its response object.
      __fetchRelationshipdataQueryReturnedRecordLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryReturnedRecordLog(_collectionrecords);
      while (_cursor.moveToNext()) {
        final String _tmpKey_1;
        // Each row is assigned to its parent request by the request_identifier string.
        _tmpKey_1 = _cursor.getString(_itemKeyIndex);
        final ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords> _tmpRelation = _map.get(_tmpKey_1);
        // A row whose request key is not in the map is skipped instead of creating a new entry.
        if (_tmpRelation != null) {
          final DataQueryResponseLog _item_1;
          // A response object is built if at least one of its three columns exists and is
          // non-null. If all three are missing or NULL, a null response is still added together
          // with its record set.
          if (!(_cursorIndexOfIdentifier == -1 || _cursor.isNull(_cursorIndexOfIdentifier)) || !(_cursorIndexOfRequestIdentifier == -1 || _cursor.isNull(_cursorIndexOfRequestIdentifier)) || !(_cursorIndexOfCreateDate == -1 || _cursor.isNull(_cursorIndexOfCreateDate))) {
            final Identifier<DataQueryResponseLog> _tmpIdentifier;
            // A missing column gives a null field instead of an error, unlike the
            // getColumnIndexOrThrow calls in the public queries.
            if (_cursorIndexOfIdentifier == -1) {
              _tmpIdentifier = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
              _tmpIdentifier = __dataQueryResponseLogIdentifierConverter.deserializeIdentifier(_tmp);
            }
            final Identifier<DataQueryRequestLog> _tmpRequestIdentifier;
            if (_cursorIndexOfRequestIdentifier == -1) {
              _tmpRequestIdentifier = null;
            } else {
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfRequestIdentifier);
              _tmpRequestIdentifier = __dataQueryRequestLogIdentifierConverter.deserializeIdentifier(_tmp_1);
            }
            final Date _tmpCreateDate;
            if (_cursorIndexOfCreateDate == -1) {
              _tmpCreateDate = null;
            } else {
              final Long _tmp_2;
              // A NULL create_date must be passed on as null, because getLong would read it as 0
              // and create a real date.
              if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfCreateDate);
              }
              _tmpCreateDate = __converters.toDate(_tmp_2);
            }
            _item_1 = new DataQueryResponseLog(_tmpIdentifier,_tmpRequestIdentifier,_tmpCreateDate);
          } else {
            _item_1 = null;
          }
          final HashSet<DataQueryReturnedRecordLog> _tmpRelation_1;
          final String _tmpKey_2;
          // The records are found by the response's own identifier string. A response with no
          // entry gets a new empty set, so the pair never holds a null set.
          _tmpKey_2 = _cursor.getString(_cursorIndexOfIdentifier);
          final HashSet<DataQueryReturnedRecordLog> _collection_1 = _collectionrecords.get(_tmpKey_2);
          if (_collection_1 != null) {
            _tmpRelation_1 = _collection_1;
          } else {
            _tmpRelation_1 = new HashSet<DataQueryReturnedRecordLog>();
          }
          // Responses are appended in cursor order. The query has no ORDER BY, so their order
          // within a request follows whatever order SQLite returns.
          _tmpRelation.add(new DataQueryRequestLogWithResponses.ResponseWithAccessedRecords(_item_1, _tmpRelation_1));
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Loads the reutrned records for the given map of responses. The result is stored in the given
   * map.
   */
  private void __fetchRelationshipdataQueryReturnedRecordLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryReturnedRecordLog(
      final ArrayMap<String, HashSet<DataQueryReturnedRecordLog>> _map) {
    // Keys are response identifier strings collected by the response loader. Each value is the set
    // that receives that response's records.
    final Set<String> __mapKeySet = _map.keySet();
    // An empty key set returns at once, for example when none of the loaded responses had an
    // identifier key.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Uses the same 999-key batching as the response loader. The batches share the caller's set
    // objects, so filling a batch fills the original map.
    if (_map.size() > 999) {
      // Process large key sets in batches of 999
      ArrayMap<String, HashSet<DataQueryReturnedRecordLog>> _tmpInnerMap = new ArrayMap<String, HashSet<DataQueryReturnedRecordLog>>(999);
      final int _limit = _map.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch recurses into the query path. Recursion never goes deeper than one level,
        // because a batch has at most 999 keys.
        if (_tmpIndex == 999) {
          __fetchRelationshipdataQueryReturnedRecordLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryReturnedRecordLog(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, HashSet<DataQueryReturnedRecordLog>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the remaining keys when the total is not a multiple of 999.
      if (_tmpIndex > 0) {
        __fetchRelationshipdataQueryReturnedRecordLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryReturnedRecordLog(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Only the three record-log columns are read, filtered by the response keys.
    _stringBuilder.append("SELECT `identifier`,`response_identifier`,`record_identifier` FROM `data_query_returned_record_log_table` WHERE `response_identifier` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Binds each key in key set order from index 1. This matches the placeholder count of
    // _argCount.
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Unlike the response loader, this passes false, because the cursor is read in one pass with
    // no nested query.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without response_identifier, rows cannot be grouped, so nothing is added.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "response_identifier");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndex(_cursor, "identifier");
      final int _cursorIndexOfResponseIdentifier = CursorUtil.getColumnIndex(_cursor, "response_identifier");
      final int _cursorIndexOfRecordIdentifier = CursorUtil.getColumnIndex(_cursor, "record_identifier");
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        // Each row goes to the set of its response. Rows for unknown keys are ignored.
        _tmpKey = _cursor.getString(_itemKeyIndex);
        final HashSet<DataQueryReturnedRecordLog> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final DataQueryReturnedRecordLog _item_1;
          final long _tmpIdentifier;
          // The identifier is a primitive long, so a missing column becomes 0 rather than null.
          if (_cursorIndexOfIdentifier == -1) {
            _tmpIdentifier = 0;
          } else {
            _tmpIdentifier = _cursor.getLong(_cursorIndexOfIdentifier);
          }
          final Identifier<DataQueryResponseLog> _tmpResponseIdentifier;
          if (_cursorIndexOfResponseIdentifier == -1) {
            _tmpResponseIdentifier = null;
          } else {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfResponseIdentifier);
            _tmpResponseIdentifier = __dataQueryResponseLogIdentifierConverter.deserializeIdentifier(_tmp);
          }
          // The record identifier is parsed from its string column. A missing column leaves it
          // null.
          final Identifier<EncryptedFHIRRRecord> _tmpRecordIdentifier;
          if (_cursorIndexOfRecordIdentifier == -1) {
            _tmpRecordIdentifier = null;
          } else {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRecordIdentifier);
            _tmpRecordIdentifier = __recordIdentifierConverter.deserializeIdentifier(_tmp_1);
          }
          _item_1 = new DataQueryReturnedRecordLog(_tmpIdentifier,_tmpResponseIdentifier,_tmpRecordIdentifier);
          // Adding to a HashSet means the equals and hashCode of DataQueryReturnedRecordLog decide
          // whether equal rows are kept once.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Runs as a suspend call. CoroutinesRoom.execute runs the Callable outside a transaction and
   * resumes the caller with the log, or with null when no row matches.
   */
  @Override
  public Object getRequestLog(final Identifier<DataQueryRequestLog> requestLogIdentifier,
      final Continuation<? super DataQueryRequestLog> $completion) {
    // LIMIT 1 stops at the first match, so only one log is read even if identifiers repeat.
    final String _sql = "SELECT * FROM data_query_request_log_table WHERE identifier = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    // If the identifier serializes to null, NULL is bound. In SQL, identifier = NULL is never
    // true, so the call then returns null.
    _tmp = __dataQueryRequestLogIdentifierConverter.serializeIdentifier(requestLogIdentifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // false means no transaction is opened, since this is a single read.
    return CoroutinesRoom.execute(__db, false, new Callable<DataQueryRequestLog>() {
      @Override
      public DataQueryRequestLog call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Unlike the relation loaders, a missing column here throws instead of yielding null
          // fields.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
          final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_id");
          final int _cursorIndexOfEncQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "enc_query");
          final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          final DataQueryRequestLog _result;
          // moveToFirst returns false on an empty result, which leaves _result null.
          if(_cursor.moveToFirst()) {
            final Identifier<DataQueryRequestLog> _tmpIdentifier;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __dataQueryRequestLogIdentifierConverter.deserializeIdentifier(_tmp_1);
            final byte[] _tmpAccessToken;
            // Blob and string reads return null for NULL columns, so those fields can be null
            // without extra checks.
            _tmpAccessToken = _cursor.getBlob(_cursorIndexOfAccessToken);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            final Identifier<User> _tmpUserId;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
            _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
            final Identifier _tmpConnectionId;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfConnectionId);
            _tmpConnectionId = __connectionIdentifierConverter.deserializeIdentifier(_tmp_3);
            final byte[] _tmpEncQuery;
            _tmpEncQuery = _cursor.getBlob(_cursorIndexOfEncQuery);
            final Date _tmpExpiration;
            final Long _tmp_4;
            // isNull is checked first because getLong returns 0 for NULL, and 0 would convert to a
            // real Date instead of null.
            if (_cursor.isNull(_cursorIndexOfExpiration)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfExpiration);
            }
            _tmpExpiration = __converters.toDate(_tmp_4);
            final Date _tmpCreateDate;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _tmpCreateDate = __converters.toDate(_tmp_5);
            _result = new DataQueryRequestLog(_tmpIdentifier,_tmpAccessToken,_tmpAppId,_tmpUserId,_tmpConnectionId,_tmpEncQuery,_tmpExpiration,_tmpCreateDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the statement are released here, because this one-shot call owns
          // the statement and never runs it again.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns a Flow of logs for one user and app in a create_date window, each log with its
   * responses and their records. The IS comparisons let a null userId or appId match rows whose
   * column is NULL.
   */
  @Override
  public Flow<List<DataQueryRequestLogWithResponses>> getRequestLogsWithResponsesInRange(
      final Identifier<User> userId, final String appId, final Date gteq, final Date lt) {
    // Newest logs come first because of ORDER BY create_date DESC. IS behaves like = for non-null
    // values and also matches NULL to NULL.
    final String _sql = "SELECT * FROM data_query_request_log_table WHERE user_id IS ? AND app_id IS ? AND create_date >= ? AND create_date < ? ORDER BY create_date DESC";
    // Four placeholders, for user_id, app_id and the two create_date bounds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // A null appId binds NULL, which IS matches only against rows whose app_id is NULL.
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 3;
    // Date bounds become Long values through the converter. A null result binds NULL, and a
    // comparison such as create_date >= NULL matches no rows.
    final Long _tmp_1;
    _tmp_1 = __converters.dateToLong(lt);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 4;
    final Long _tmp_2;
    _tmp_2 = __converters.dateToLong(gteq);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    // The listed tables are observed, so a write to any of them re-runs call() and emits a new
    // list. true asks Room to run each query in a transaction.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"data_query_returned_record_log_table","data_query_response_log_table","data_query_request_log_table"}, new Callable<List<DataQueryRequestLogWithResponses>>() {
      @Override
      public List<DataQueryRequestLogWithResponses> call() throws Exception {
        // The explicit transaction makes the parent query and both nested relation queries read
        // one consistent state of the three tables.
        __db.beginTransaction();
        try {
          // true lets Room copy the rows when needed, since the cursor is walked twice around the
          // relation load.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_id");
            final int _cursorIndexOfEncQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "enc_query");
            final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
            // Maps each request identifier string to the list that will collect its responses.
            final ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>> _collectionresponses = new ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
              // Rows that share an identifier share one list, so each such request gets the same
              // responses.
              if (_collectionresponses.get(_tmpKey) == null) {
                _collectionresponses.put(_tmpKey, new ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>());
              }
            }
            // Rewinds so the building pass starts from the first row.
            _cursor.moveToPosition(-1);
            // Loads all responses, and through them all records, in one or a few batched queries
            // instead of one query per row.
            __fetchRelationshipdataQueryResponseLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryResponseLog(_collectionresponses);
            // Sized to the row count, since exactly one entry is added per row.
            final List<DataQueryRequestLogWithResponses> _result = new ArrayList<DataQueryRequestLogWithResponses>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final DataQueryRequestLog _item;
              // A log is built unless all eight columns are NULL. Every index is valid here
              // because getColumnIndexOrThrow has already checked the columns.
              if (!(_cursor.isNull(_cursorIndexOfIdentifier) && _cursor.isNull(_cursorIndexOfAccessToken) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfConnectionId) && _cursor.isNull(_cursorIndexOfEncQuery) && _cursor.isNull(_cursorIndexOfExpiration) && _cursor.isNull(_cursorIndexOfCreateDate))) {
                final Identifier<DataQueryRequestLog> _tmpIdentifier;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfIdentifier);
                _tmpIdentifier = __dataQueryRequestLogIdentifierConverter.deserializeIdentifier(_tmp_3);
                final byte[] _tmpAccessToken;
                _tmpAccessToken = _cursor.getBlob(_cursorIndexOfAccessToken);
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                final Identifier<User> _tmpUserId;
                final String _tmp_4;
                _tmp_4 = _cursor.getString(_cursorIndexOfUserId);
                _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_4);
                final Identifier _tmpConnectionId;
                final String _tmp_5;
                _tmp_5 = _cursor.getString(_cursorIndexOfConnectionId);
                _tmpConnectionId = __connectionIdentifierConverter.deserializeIdentifier(_tmp_5);
                final byte[] _tmpEncQuery;
                _tmpEncQuery = _cursor.getBlob(_cursorIndexOfEncQuery);
                final Date _tmpExpiration;
                final Long _tmp_6;
                // NULL is checked before getLong so that a missing expiration stays null instead
                // of becoming the time 0.
                if (_cursor.isNull(_cursorIndexOfExpiration)) {
                  _tmp_6 = null;
                } else {
                  _tmp_6 = _cursor.getLong(_cursorIndexOfExpiration);
                }
                _tmpExpiration = __converters.toDate(_tmp_6);
                final Date _tmpCreateDate;
                final Long _tmp_7;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                  _tmp_7 = null;
                } else {
                  _tmp_7 = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                _tmpCreateDate = __converters.toDate(_tmp_7);
                _item = new DataQueryRequestLog(_tmpIdentifier,_tmpAccessToken,_tmpAppId,_tmpUserId,_tmpConnectionId,_tmpEncQuery,_tmpExpiration,_tmpCreateDate);
              } else {
                _item = null;
              }
              final ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords> _tmpResponsesCollection;
              final String _tmpKey_1;
              // Looks up the responses by the same identifier string used as the map key. The
              // fallback empty list means each entry always has a list.
              _tmpKey_1 = _cursor.getString(_cursorIndexOfIdentifier);
              final ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords> _collection = _collectionresponses.get(_tmpKey_1);
              if (_collection != null) {
                _tmpResponsesCollection = _collection;
              } else {
                _tmpResponsesCollection = new ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>();
              }
              _result.add(new DataQueryRequestLogWithResponses(_item,_tmpResponsesCollection));
            }
            // Marked successful before returning. endTransaction in the finally block then
            // commits, and an exception skips this step so the transaction is rolled back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed on every run, but the statement is kept for later runs of the
            // Flow.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The statement is released only when this Callable is garbage collected, because the Flow
      // may call call() many times with the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Suspends until the row is written. CoroutinesRoom.execute with true runs the Callable as a
   * write inside a transaction.
   */
  @Override
  public Object insert(final DataQueryRequestLog requestLog,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // An explicit transaction wraps the single insert so that a failure rolls back before the
        // exception reaches the caller.
        __db.beginTransaction();
        try {
          // With OR ABORT, a constraint conflict throws here. setTransactionSuccessful is then
          // skipped, and endTransaction rolls the insert back.
          __insertionAdapterOfDataQueryRequestLog.insert(requestLog);
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the Kotlin value that the suspend caller receives for a function with
          // no result.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Same result shape as the in-range query, but filtered by user only, with no app or date
   * limits. All of the user's logs are returned, newest first.
   */
  @Override
  public Flow<List<DataQueryRequestLogWithResponses>> getAllRequestLogsWithResponses(
      final Identifier<User> userId) {
    // user_id IS ? lets a null userId select rows whose user_id is NULL instead of selecting
    // nothing.
    final String _sql = "SELECT * FROM data_query_request_log_table WHERE user_id IS ? ORDER BY create_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Watches all three tables, because a new response or returned record changes the nested lists
    // even when no request row changes.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"data_query_returned_record_log_table","data_query_response_log_table","data_query_request_log_table"}, new Callable<List<DataQueryRequestLogWithResponses>>() {
      @Override
      public List<DataQueryRequestLogWithResponses> call() throws Exception {
        // The transaction keeps the request rows, the response rows and the record rows consistent
        // with each other within one emission.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_id");
            final int _cursorIndexOfEncQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "enc_query");
            final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
            final ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>> _collectionresponses = new ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>>();
            // The first pass only gathers distinct request identifiers. Objects are built in the
            // second pass, after the relations are loaded.
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
              if (_collectionresponses.get(_tmpKey) == null) {
                _collectionresponses.put(_tmpKey, new ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>());
              }
            }
            _cursor.moveToPosition(-1);
            // Fills each request's list with responses before any DataQueryRequestLogWithResponses
            // is built, since the lists are attached by reference.
            __fetchRelationshipdataQueryResponseLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryResponseLog(_collectionresponses);
            final List<DataQueryRequestLogWithResponses> _result = new ArrayList<DataQueryRequestLogWithResponses>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final DataQueryRequestLog _item;
              // A row with all eight columns NULL yields a null log, but it still gets an entry
              // paired with its response list.
              if (!(_cursor.isNull(_cursorIndexOfIdentifier) && _cursor.isNull(_cursorIndexOfAccessToken) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfConnectionId) && _cursor.isNull(_cursorIndexOfEncQuery) && _cursor.isNull(_cursorIndexOfExpiration) && _cursor.isNull(_cursorIndexOfCreateDate))) {
                final Identifier<DataQueryRequestLog> _tmpIdentifier;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
                _tmpIdentifier = __dataQueryRequestLogIdentifierConverter.deserializeIdentifier(_tmp_1);
                final byte[] _tmpAccessToken;
                _tmpAccessToken = _cursor.getBlob(_cursorIndexOfAccessToken);
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                final Identifier<User> _tmpUserId;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
                _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
                final Identifier _tmpConnectionId;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfConnectionId);
                _tmpConnectionId = __connectionIdentifierConverter.deserializeIdentifier(_tmp_3);
                final byte[] _tmpEncQuery;
                _tmpEncQuery = _cursor.getBlob(_cursorIndexOfEncQuery);
                final Date _tmpExpiration;
                final Long _tmp_4;
                if (_cursor.isNull(_cursorIndexOfExpiration)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getLong(_cursorIndexOfExpiration);
                }
                _tmpExpiration = __converters.toDate(_tmp_4);
                final Date _tmpCreateDate;
                final Long _tmp_5;
                // create_date is checked for NULL for the same reason as expiration: getLong would
                // turn NULL into 0.
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                  _tmp_5 = null;
                } else {
                  _tmp_5 = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                _tmpCreateDate = __converters.toDate(_tmp_5);
                _item = new DataQueryRequestLog(_tmpIdentifier,_tmpAccessToken,_tmpAppId,_tmpUserId,_tmpConnectionId,_tmpEncQuery,_tmpExpiration,_tmpCreateDate);
              } else {
                _item = null;
              }
              final ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords> _tmpResponsesCollection;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfIdentifier);
              // A request with no responses gets an empty list, never null.
              final ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords> _collection = _collectionresponses.get(_tmpKey_1);
              if (_collection != null) {
                _tmpResponsesCollection = _collection;
              } else {
                _tmpResponsesCollection = new ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>();
              }
              _result.add(new DataQueryRequestLogWithResponses(_item,_tmpResponsesCollection));
            }
            // Once this returns, the list is emitted by the Flow. Later table changes produce a
            // fresh list rather than changing this one.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releasing the statement inside call() would break later emissions, so it waits until the
      // Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns all logs for one user and app, newest first, with responses and records. Lower-case is
   * in the SQL is the same operator as IS.
   */
  @Override
  public Flow<List<DataQueryRequestLogWithResponses>> getRequestLogsWithResponsesForApp(
      final Identifier<User> userId, final String appId) {
    // Both filters use IS, so a null userId or appId matches NULL columns. For example, appId null
    // selects only rows with NULL app_id.
    final String _sql = "SELECT * FROM data_query_request_log_table WHERE user_id is ? AND app_id is ? ORDER BY create_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    // Re-runs on any change to the request, response or returned-record tables, even if the change
    // concerns other users.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"data_query_returned_record_log_table","data_query_response_log_table","data_query_request_log_table"}, new Callable<List<DataQueryRequestLogWithResponses>>() {
      @Override
      public List<DataQueryRequestLogWithResponses> call() throws Exception {
        // One transaction covers the request query and the nested response and record queries, so
        // they see the same data.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_id");
            final int _cursorIndexOfEncQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "enc_query");
            final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
            final ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>> _collectionresponses = new ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>>();
            // Collects each request identifier once as a map key, and defers object building until
            // the relations are loaded.
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
              if (_collectionresponses.get(_tmpKey) == null) {
                _collectionresponses.put(_tmpKey, new ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>());
              }
            }
            _cursor.moveToPosition(-1);
            // The response loader fills the lists in place and, through its own nested call, the
            // record sets of each response.
            __fetchRelationshipdataQueryResponseLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryResponseLog(_collectionresponses);
            final List<DataQueryRequestLogWithResponses> _result = new ArrayList<DataQueryRequestLogWithResponses>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final DataQueryRequestLog _item;
              // The all-NULL check decides between a real log and a null log. The row's response
              // list is attached in either case.
              if (!(_cursor.isNull(_cursorIndexOfIdentifier) && _cursor.isNull(_cursorIndexOfAccessToken) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfConnectionId) && _cursor.isNull(_cursorIndexOfEncQuery) && _cursor.isNull(_cursorIndexOfExpiration) && _cursor.isNull(_cursorIndexOfCreateDate))) {
                final Identifier<DataQueryRequestLog> _tmpIdentifier;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
                _tmpIdentifier = __dataQueryRequestLogIdentifierConverter.deserializeIdentifier(_tmp_1);
                final byte[] _tmpAccessToken;
                _tmpAccessToken = _cursor.getBlob(_cursorIndexOfAccessToken);
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                final Identifier<User> _tmpUserId;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
                _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
                final Identifier _tmpConnectionId;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfConnectionId);
                _tmpConnectionId = __connectionIdentifierConverter.deserializeIdentifier(_tmp_3);
                final byte[] _tmpEncQuery;
                _tmpEncQuery = _cursor.getBlob(_cursorIndexOfEncQuery);
                final Date _tmpExpiration;
                final Long _tmp_4;
                if (_cursor.isNull(_cursorIndexOfExpiration)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getLong(_cursorIndexOfExpiration);
                }
                _tmpExpiration = __converters.toDate(_tmp_4);
                final Date _tmpCreateDate;
                final Long _tmp_5;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                  _tmp_5 = null;
                } else {
                  _tmp_5 = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                _tmpCreateDate = __converters.toDate(_tmp_5);
                _item = new DataQueryRequestLog(_tmpIdentifier,_tmpAccessToken,_tmpAppId,_tmpUserId,_tmpConnectionId,_tmpEncQuery,_tmpExpiration,_tmpCreateDate);
              } else {
                _item = null;
              }
              final ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords> _tmpResponsesCollection;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfIdentifier);
              // The lookup uses the identifier string read again from the row, which matches the
              // key used in the first pass.
              final ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords> _collection = _collectionresponses.get(_tmpKey_1);
              if (_collection != null) {
                _tmpResponsesCollection = _collection;
              } else {
                _tmpResponsesCollection = new ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>();
              }
              _result.add(new DataQueryRequestLogWithResponses(_item,_tmpResponsesCollection));
            }
            // Success is marked only after every row has been turned into an entry.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Tied to the Callable's lifetime, because the Flow keeps reusing the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Like the per-app query, but only the newest limit logs are kept. Every response and record of
   * each kept log is still loaded.
   */
  @Override
  public Flow<List<DataQueryRequestLogWithResponses>> getRequestLogsWithResponsesForAppLimited(
      final Identifier<User> userId, final String appId, final int limit) {
    // LIMIT applies after the ORDER BY, so limit 5 yields at most the 5 logs with the latest
    // create_date. In SQLite a negative LIMIT means no limit.
    final String _sql = "SELECT * FROM data_query_request_log_table WHERE user_id is ? AND app_id is ? ORDER BY create_date DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final String _tmp;
    _tmp = __userIdentifierConverter.serializeIdentifier(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 3;
    // The limit is bound as a long at the third placeholder. Unlike the other arguments, it has no
    // null case because it is a primitive int.
    _statement.bindLong(_argIndex, limit);
    // The watched tables and the transaction flag match the other Flow queries, so changes to
    // responses or records also re-run this limited query.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"data_query_returned_record_log_table","data_query_response_log_table","data_query_request_log_table"}, new Callable<List<DataQueryRequestLogWithResponses>>() {
      @Override
      public List<DataQueryRequestLogWithResponses> call() throws Exception {
        __db.beginTransaction();
        try {
          // true lets Room copy the rows when needed for the two passes. With a small limit, the
          // cursor holds at most limit rows.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "access_token");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfConnectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_id");
            final int _cursorIndexOfEncQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "enc_query");
            final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
            final ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>> _collectionresponses = new ArrayMap<String, ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
              if (_collectionresponses.get(_tmpKey) == null) {
                _collectionresponses.put(_tmpKey, new ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>());
              }
            }
            _cursor.moveToPosition(-1);
            // Only the identifiers of the kept logs become keys, so responses and records are
            // fetched only for those logs.
            __fetchRelationshipdataQueryResponseLogTableAsorgBralarenAndroidPhrDataLogDataqueryDataQueryResponseLog(_collectionresponses);
            // Sized to the cursor count, which never exceeds the bound limit.
            final List<DataQueryRequestLogWithResponses> _result = new ArrayList<DataQueryRequestLogWithResponses>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final DataQueryRequestLog _item;
              // Builds the log unless all eight columns are NULL. A null log is paired with its
              // response list anyway.
              if (!(_cursor.isNull(_cursorIndexOfIdentifier) && _cursor.isNull(_cursorIndexOfAccessToken) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfConnectionId) && _cursor.isNull(_cursorIndexOfEncQuery) && _cursor.isNull(_cursorIndexOfExpiration) && _cursor.isNull(_cursorIndexOfCreateDate))) {
                final Identifier<DataQueryRequestLog> _tmpIdentifier;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
                _tmpIdentifier = __dataQueryRequestLogIdentifierConverter.deserializeIdentifier(_tmp_1);
                final byte[] _tmpAccessToken;
                _tmpAccessToken = _cursor.getBlob(_cursorIndexOfAccessToken);
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                final Identifier<User> _tmpUserId;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfUserId);
                _tmpUserId = __userIdentifierConverter.deserializeIdentifier(_tmp_2);
                final Identifier _tmpConnectionId;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfConnectionId);
                _tmpConnectionId = __connectionIdentifierConverter.deserializeIdentifier(_tmp_3);
                final byte[] _tmpEncQuery;
                _tmpEncQuery = _cursor.getBlob(_cursorIndexOfEncQuery);
                final Date _tmpExpiration;
                final Long _tmp_4;
                if (_cursor.isNull(_cursorIndexOfExpiration)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getLong(_cursorIndexOfExpiration);
                }
                _tmpExpiration = __converters.toDate(_tmp_4);
                final Date _tmpCreateDate;
                final Long _tmp_5;
                if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                  _tmp_5 = null;
                } else {
                  _tmp_5 = _cursor.getLong(_cursorIndexOfCreateDate);
                }
                _tmpCreateDate = __converters.toDate(_tmp_5);
                _item = new DataQueryRequestLog(_tmpIdentifier,_tmpAccessToken,_tmpAppId,_tmpUserId,_tmpConnectionId,_tmpEncQuery,_tmpExpiration,_tmpCreateDate);
              } else {
                _item = null;
              }
              final ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords> _tmpResponsesCollection;
              final String _tmpKey_1;
              _tmpKey_1 = _cursor.getString(_cursorIndexOfIdentifier);
              // A kept log with no responses gets a new empty list, so each entry holds a non-null
              // list.
              final ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords> _collection = _collectionresponses.get(_tmpKey_1);
              if (_collection != null) {
                _tmpResponsesCollection = _collection;
              } else {
                _tmpResponsesCollection = new ArrayList<DataQueryRequestLogWithResponses.ResponseWithAccessedRecords>();
              }
              _result.add(new DataQueryRequestLogWithResponses(_item,_tmpResponsesCollection));
            }
            // The transaction commits in the finally block only because this flag is set after
            // every row is built.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the bound statement once the Callable is collected, since every emission reuses
      // it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
