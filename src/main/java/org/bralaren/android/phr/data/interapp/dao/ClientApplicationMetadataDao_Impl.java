/*
 * Saves and looks up client application metadata rows in client_application_metadata_table through
 * Room, running every call as a suspending operation via CoroutinesRoom.execute. insertMetadata
 * writes through the insertion adapter inside a transaction. findByAppId and findByAppIds bind
 * their arguments, query outside any transaction and turn each row into a
 * ClientApplicationMetadata with the shared readRow helper. The identifier and date converters
 * work in both directions, so a written value comes back unchanged only while those conversions
 * stay inverses.
 */
package org.bralaren.android.phr.data.interapp.dao;

import android.database.Cursor;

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
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.ClientApplicationMetadataIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata;

/**
 * Room implementation of ClientApplicationMetadataDao, written by hand in the form of the other
 * DAO implementations. Rows of client_application_metadata_table map one to one onto
 * ClientApplicationMetadata.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientApplicationMetadataDao_Impl implements ClientApplicationMetadataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ClientApplicationMetadata> __insertionAdapterOfClientApplicationMetadata;

  private final ClientApplicationMetadataIdentifierConverter __clientApplicationMetadataIdentifierConverter = new ClientApplicationMetadataIdentifierConverter();

  private final Converters __converters = new Converters();

  public ClientApplicationMetadataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientApplicationMetadata = new EntityInsertionAdapter<ClientApplicationMetadata>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that conflicts on a unique or primary key column is deleted and
        // this one is written in its place, so inserting metadata again for an existing key
        // overwrites it.
        return "INSERT OR REPLACE INTO `client_application_metadata_table` (`identifier`,`app_id`,`icon`,`app_name`,`create_date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientApplicationMetadata value) {
        final String _tmp = __clientApplicationMetadataIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // appId, icon and appName are bound with no null branch, so each must be non-null, and
        // only identifier and create_date may be stored as NULL.
        stmt.bindString(2, value.getAppId());
        stmt.bindBlob(3, value.getIcon());
        stmt.bindString(4, value.getAppName());
        // create_date holds the Long from dateToLong, and findByAppIds sorts on this stored
        // number.
        final Long _tmp_1 = __converters.dateToLong(value.getCreateDate());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
      }
    };
  }

  @Override
  public Object insertMetadata(final ClientApplicationMetadata metadata,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // A failed insert skips setTransactionSuccessful, so endTransaction rolls the write back
        // and the exception goes on to the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfClientApplicationMetadata.insert(metadata);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByAppId(final String appId,
      final Continuation<? super ClientApplicationMetadata> continuation) {
    final String _sql = "SELECT * FROM client_application_metadata_table WHERE app_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null appId is bound as NULL, and because the query compares with =, it matches no row and
    // the result is null.
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<ClientApplicationMetadata>() {
      @Override
      public ClientApplicationMetadata call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ClientApplicationMetadata _result;
          // When several rows share an app_id, LIMIT 1 with moveToFirst reads only the first row
          // the query returns, and when none matches the result is null.
          if (_cursor.moveToFirst()) {
            _result = readRow(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByAppIds(final Set<String> appIds,
      final Continuation<? super List<ClientApplicationMetadata>> continuation) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM client_application_metadata_table WHERE app_id IN (");
    // There is one ? per set element: for three app ids the SQL reads WHERE app_id IN (?,?,?)
    // ORDER BY create_date ASC, and the query is acquired with three arguments.
    final int _inputSize = appIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY create_date ASC");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Binding follows the set's iteration order from index 1, which does not matter to IN, because
    // the result order comes only from ORDER BY.
    for (String _item : appIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<ClientApplicationMetadata>>() {
      @Override
      public List<ClientApplicationMetadata> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getCount sizes the list up front, rows are added oldest create_date first, and no
          // match gives an empty list rather than null.
          final List<ClientApplicationMetadata> _result = new ArrayList<ClientApplicationMetadata>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readRow(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Reads the row under the cursor; both queries select every column of the table.
  private ClientApplicationMetadata readRow(final Cursor _cursor) {
    // Column indexes are looked up by name on each call, so readRow works with any cursor that
    // holds these five columns, whatever their order.
    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
    final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
    final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
    final Identifier<ClientApplicationMetadata> _tmpIdentifier = __clientApplicationMetadataIdentifierConverter.deserializeIdentifier(_cursor.isNull(_cursorIndexOfIdentifier) ? null : _cursor.getString(_cursorIndexOfIdentifier));
    final String _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
    // The icon bytes are read with no isNull check, mirroring the non-null bind on insert.
    final byte[] _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
    final String _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
    final Date _tmpCreateDate = __converters.toDate(_cursor.isNull(_cursorIndexOfCreateDate) ? null : _cursor.getLong(_cursorIndexOfCreateDate));
    return new ClientApplicationMetadata(_tmpIdentifier, _tmpAppId, _tmpIcon, _tmpAppName, _tmpCreateDate);
  }
}
