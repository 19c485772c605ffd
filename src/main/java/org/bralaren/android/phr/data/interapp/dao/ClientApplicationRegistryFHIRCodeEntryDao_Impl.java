/*
 * Stores and fetches code entries in client_application_registry_fhir_code_entry_table through
 * Room as suspending calls. insertAll writes a whole list through one insertion adapter inside a
 * single transaction, and findByIdentifiers reads back the rows whose identifier is in a given
 * set. The identifier is a plain String column with no converter, and only create_date passes
 * through the shared Converters in both directions.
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

import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.interapp.models.ClientApplicationRegistryFHIRCodeEntry;

/**
 * Room implementation of ClientApplicationRegistryFHIRCodeEntryDao, written by hand in the form
 * of the other DAO implementations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientApplicationRegistryFHIRCodeEntryDao_Impl implements ClientApplicationRegistryFHIRCodeEntryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ClientApplicationRegistryFHIRCodeEntry> __insertionAdapterOfClientApplicationRegistryFHIRCodeEntry;

  private final Converters __converters = new Converters();

  public ClientApplicationRegistryFHIRCodeEntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientApplicationRegistryFHIRCodeEntry = new EntityInsertionAdapter<ClientApplicationRegistryFHIRCodeEntry>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row that conflicts on a unique or primary key column, so
        // inserting an entry again replaces it instead of failing.
        return "INSERT OR REPLACE INTO `client_application_registry_fhir_code_entry_table` (`identifier`,`system`,`code`,`description`,`create_date`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientApplicationRegistryFHIRCodeEntry value) {
        // identifier, system and code have no null branch and must be non-null, while description
        // and create_date are the nullable columns.
        stmt.bindString(1, value.getIdentifier());
        stmt.bindString(2, value.getSystem());
        stmt.bindString(3, value.getCode());
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        final Long _tmp = __converters.dateToLong(value.getCreateDate());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
      }
    };
  }

  @Override
  public Object findByIdentifiers(final Set<String> identifiers,
      final Continuation<? super List<ClientApplicationRegistryFHIRCodeEntry>> continuation) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The placeholders are sized to the set, so two identifiers give IN (?,?), bound at indexes 1
    // and 2. No ORDER BY is given, so the result order is whatever SQLite returns.
    _stringBuilder.append("SELECT * FROM client_application_registry_fhir_code_entry_table WHERE identifier IN (");
    final int _inputSize = identifiers.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
    int _argIndex = 1;
    for (String _item : identifiers) {
      // A null element is bound as NULL, which the IN comparison never matches, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    return CoroutinesRoom.execute(__db, false, DBUtil.createCancellationSignal(), new Callable<List<ClientApplicationRegistryFHIRCodeEntry>>() {
      @Override
      public List<ClientApplicationRegistryFHIRCodeEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "system");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
          // Each matching row becomes one entry, and no match yields an empty list.
          final List<ClientApplicationRegistryFHIRCodeEntry> _result = new ArrayList<ClientApplicationRegistryFHIRCodeEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final String _tmpSystem = _cursor.getString(_cursorIndexOfSystem);
            final String _tmpCode = _cursor.getString(_cursorIndexOfCode);
            // description is checked with isNull, so a NULL column becomes a null field instead of
            // going through getString.
            final String _tmpDescription = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
            final Date _tmpCreateDate = __converters.toDate(_cursor.isNull(_cursorIndexOfCreateDate) ? null : _cursor.getLong(_cursorIndexOfCreateDate));
            _result.add(new ClientApplicationRegistryFHIRCodeEntry(_tmpIdentifier, _tmpSystem, _tmpCode, _tmpDescription, _tmpCreateDate));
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
  public Object insertAll(final List<ClientApplicationRegistryFHIRCodeEntry> codeEntries,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // All entries go in under one transaction, so if any insert throws,
        // setTransactionSuccessful is skipped and none of the list is kept. Entries are inserted
        // in list order, so when two entries conflict on the same key, the later one remains.
        __db.beginTransaction();
        try {
          __insertionAdapterOfClientApplicationRegistryFHIRCodeEntry.insert(codeEntries);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
