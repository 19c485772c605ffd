/*
 * Implements UserDao on the user_table table of a RoomDatabase. Writes go through an insertion
 * adapter, an update adapter and three shared statements, and each runs in its own transaction
 * inside CoroutinesRoom.execute. Reads turn cursor rows into User objects and are exposed as
 * suspend calls, a coroutine Flow, RxJava Flowables and a Maybe. The three converter fields are
 * used both for binding and for reading, so a value written through them is read back through the
 * same instances. The Callable classes UserDao_Impl$12, $13 and $15 also reach the database and
 * converters through their dao field.
 */
package org.bralaren.android.phr.data.user;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl extends UserDao {
  // Every query and transaction below runs on this instance, which is also the database handed to
  // the superclass constructor.
  final RoomDatabase database;

  // Binds a User into the nine-column INSERT defined in the constructor.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // Turns an Identifier into the string stored in the identifier column and back again. It is used
  // both to bind parameters and to read rows.
  final UserIdentifierConverter identifierConverter = new UserIdentifierConverter();

  // Converts a Date to the Long stored in date_of_birth and date_added, and back again.
  final Converters converters = new Converters();

  // Maps a GenderSelection to the string in the gender column, and back again.
  final User.GenderSelection.Converter genderConverter = new User.GenderSelection.Converter();

  // Its createQuery and bind run the UPDATE defined below, keyed by identifier. handle returns how
  // many rows it changed.
  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  // Shared statement that writes is_current for one identifier.
  private final SharedSQLiteStatement __preparedStmtOfSetCurrentFlag;

  // Shared statement that deletes one user only when it is neither primary nor current.
  private final SharedSQLiteStatement __preparedStmtOfDeleteNonActiveById;

  // Shared statement that empties user_table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Creates the adapters and shared statements that later calls reuse. Their SQL and binding rules
  // live in the anonymous classes below.
  public UserDao_Impl(RoomDatabase __db) {
    super(__db);
    this.database = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint conflict aborts this statement and throws, so insert fails
        // instead of replacing an existing row.
        return "INSERT OR ABORT INTO `user_table` (`identifier`,`given_name`,`family_name`,`display_name`,`date_of_birth`,`date_added`,`gender`,`is_primary`,`is_current`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // A null result from the converter is bound as SQL NULL instead of being passed to
        // bindString.
        final String _tmp = UserDao_Impl.this.identifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getGivenName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGivenName());
        }
        if (value.getFamilyName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFamilyName());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayName());
        }
        // Dates are stored as the Long from dateToLong. A null from the converter becomes NULL in
        // date_of_birth.
        final Long _tmp_1 = UserDao_Impl.this.converters.dateToLong(value.getDateOfBirth());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Long _tmp_2 = UserDao_Impl.this.converters.dateToLong(value.getDateAdded());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        // gender is stored as the string from toValue. A null result is bound as NULL.
        final String _tmp_3 = UserDao_Impl.this.genderConverter.toValue(value.getGender());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        // Booleans are stored as 1 or 0, which matches the != 0 test used when rows are read back.
        final int _tmp_4 = value.isPrimary() ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        final int _tmp_5 = value.isCurrent() ? 1 : 0;
        stmt.bindLong(9, _tmp_5);
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The identifier appears twice: once in SET and once in WHERE. So the row is matched by
        // the User's own identifier, and that column is rewritten with the same value.
        return "UPDATE OR ABORT `user_table` SET `identifier` = ?,`given_name` = ?,`family_name` = ?,`display_name` = ?,`date_of_birth` = ?,`date_added` = ?,`gender` = ?,`is_primary` = ?,`is_current` = ? WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        final String _tmp = UserDao_Impl.this.identifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getGivenName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGivenName());
        }
        if (value.getFamilyName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFamilyName());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayName());
        }
        final Long _tmp_1 = UserDao_Impl.this.converters.dateToLong(value.getDateOfBirth());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Long _tmp_2 = UserDao_Impl.this.converters.dateToLong(value.getDateAdded());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        final String _tmp_3 = UserDao_Impl.this.genderConverter.toValue(value.getGender());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        final int _tmp_4 = value.isPrimary() ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        final int _tmp_5 = value.isCurrent() ? 1 : 0;
        stmt.bindLong(9, _tmp_5);
        // Position 10 feeds the WHERE clause. A User whose identifier has no stored row updates
        // nothing, and handle then returns 0.
        final String _tmp_6 = UserDao_Impl.this.identifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_6);
        }
      }
    };
    this.__preparedStmtOfSetCurrentFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Touches only is_current on the row whose identifier matches. Other users keep their
        // flags, so marking a new current user does not clear the old one.
        final String _query = "UPDATE user_table SET is_current = ? WHERE identifier = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNonActiveById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes a user only when both flags are 0. For a primary or a current user the statement
        // matches nothing and reports 0 rows.
        final String _query = "DELETE FROM user_table WHERE identifier = ? and is_primary = 0 and is_current = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed, primary and current users included.
        final String _query = "DELETE FROM user_table";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final User user, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          __insertionAdapterOfUser.insert(user);
          // Marking success before endTransaction is what commits. If insert throws, this line is
          // skipped and endTransaction rolls the change back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final User user, Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        database.beginTransaction();
        try {
          // handle binds the User into the UPDATE, runs it and returns the rows affected. That
          // count is added to a total that starts at 0.
          _total +=__deletionAdapterOfUser.handle(user);
          database.setTransactionSuccessful();
          return _total;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object setCurrentFlag(final Identifier<User> identifier, final boolean current,
      Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // acquire hands out the shared statement. It is paired with the release in the finally
        // block below so that later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetCurrentFlag.acquire();
        int _argIndex = 1;
        // true binds 1 and false binds 0, the same encoding the readers test with != 0.
        final int _tmp = current ? 1 : 0;
        // Parameters are bound before the transaction opens: position 1 is the new flag value and
        // position 2 is the identifier in the WHERE clause.
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        final String _tmp_1 = identifierConverter.serializeIdentifier(identifier);
        if (_tmp_1 == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp_1);
        }
        database.beginTransaction();
        try {
          // executeUpdateDelete returns how many rows the statement changed, which becomes the
          // method's result.
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          // The release sits in finally, after endTransaction, so the statement is returned
          // whether the update committed or threw.
          __preparedStmtOfSetCurrentFlag.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteNonActiveById(final Identifier<User> identifier,
      Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNonActiveById.acquire();
        int _argIndex = 1;
        // A null serialized identifier is bound as NULL. In SQL, identifier = NULL is never true,
        // so nothing is deleted in that case.
        final String _tmp = identifierConverter.serializeIdentifier(identifier);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          __preparedStmtOfDeleteNonActiveById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        database.beginTransaction();
        try {
          // The deleted-row count returned here is dropped, so callers only learn that the delete
          // committed.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // The release runs in finally even when the delete throws, so the shared statement is
          // not held.
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<User> observeCurrent() {
    // The query has LIMIT 1 and no ORDER BY, so if several rows are marked current, SQL does not
    // define which one is returned.
    final String _sql = "SELECT * FROM user_table WHERE is_current = 1 LIMIT 1";
    // The statement is acquired once, with zero arguments, and shared by every re-run of the
    // Callable. It is released only in finalize, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means each re-run of the query happens outside a transaction.
    return CoroutinesRoom.createFlow(database, false, new String[] {"user_table"}, new Callable<User>() {
      @Override
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indexes come from column names, so the column order of SELECT * does not matter. A
          // missing column throws before the cursor moves.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfGivenName = CursorUtil.getColumnIndexOrThrow(_cursor, "given_name");
          final int _cursorIndexOfFamilyName = CursorUtil.getColumnIndexOrThrow(_cursor, "family_name");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
          final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "date_of_birth");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
          final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
          final User _result;
          if(_cursor.moveToFirst()) {
            final Identifier<org.bralaren.android.phr.data.user.User> _tmpIdentifier;
            final String _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            // The stored string goes back through the same converter that serialized it on insert.
            _tmpIdentifier = identifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpGivenName;
            _tmpGivenName = _cursor.getString(_cursorIndexOfGivenName);
            final String _tmpFamilyName;
            _tmpFamilyName = _cursor.getString(_cursorIndexOfFamilyName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final Date _tmpDateOfBirth;
            final Long _tmp_2;
            // getLong cannot return null, so isNull is checked first. This hands toDate a null
            // when date_of_birth is missing.
            if (_cursor.isNull(_cursorIndexOfDateOfBirth)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateOfBirth);
            }
            _tmpDateOfBirth = converters.toDate(_tmp_2);
            final Date _tmpDateAdded;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = converters.toDate(_tmp_3);
            final User.GenderSelection _tmpGender;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfGender);
            // The stored string is mapped back to a GenderSelection by the same converter the
            // binders use.
            _tmpGender = genderConverter.fromValue(_tmp_4);
            final boolean _tmpIsPrimary;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrimary);
            // Any nonzero value is true, matching the 1 or 0 written by the insert and update
            // binders.
            _tmpIsPrimary = _tmp_5 != 0;
            final boolean _tmpIsCurrent;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsCurrent);
            _tmpIsCurrent = _tmp_6 != 0;
            _result = new User(_tmpIdentifier,_tmpGivenName,_tmpFamilyName,_tmpDisplayName,_tmpDateOfBirth,_tmpDateAdded,_tmpGender,_tmpIsPrimary,_tmpIsCurrent);
          } else {
            // With an empty result, null becomes the value emitted for this run.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed after every run, while the statement stays open for the next one.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getCurrentInTransaction(Continuation<? super List<User>> continuation) {
    final String _sql = "SELECT * FROM user_table WHERE is_current = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(database, true, new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        // The query and the mapping of its rows run between beginTransaction and endTransaction on
        // this database.
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, false, null);
          try {
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfGivenName = CursorUtil.getColumnIndexOrThrow(_cursor, "given_name");
            final int _cursorIndexOfFamilyName = CursorUtil.getColumnIndexOrThrow(_cursor, "family_name");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
            final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "date_of_birth");
            final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
            final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
            final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
            // The list is presized from getCount, which is 0 or 1 here because of LIMIT 1.
            final List<User> _result = new ArrayList<User>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final User _item;
              final Identifier<org.bralaren.android.phr.data.user.User> _tmpIdentifier;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
              _tmpIdentifier = identifierConverter.deserializeIdentifier(_tmp);
              final String _tmpGivenName;
              _tmpGivenName = _cursor.getString(_cursorIndexOfGivenName);
              final String _tmpFamilyName;
              _tmpFamilyName = _cursor.getString(_cursorIndexOfFamilyName);
              final String _tmpDisplayName;
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
              final Date _tmpDateOfBirth;
              final Long _tmp_1;
              if (_cursor.isNull(_cursorIndexOfDateOfBirth)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfDateOfBirth);
              }
              _tmpDateOfBirth = converters.toDate(_tmp_1);
              final Date _tmpDateAdded;
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfDateAdded)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfDateAdded);
              }
              _tmpDateAdded = converters.toDate(_tmp_2);
              final User.GenderSelection _tmpGender;
              final String _tmp_3;
              _tmp_3 = _cursor.getString(_cursorIndexOfGender);
              _tmpGender = genderConverter.fromValue(_tmp_3);
              final boolean _tmpIsPrimary;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfIsPrimary);
              _tmpIsPrimary = _tmp_4 != 0;
              final boolean _tmpIsCurrent;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfIsCurrent);
              _tmpIsCurrent = _tmp_5 != 0;
              _item = new User(_tmpIdentifier,_tmpGivenName,_tmpFamilyName,_tmpDisplayName,_tmpDateOfBirth,_tmpDateAdded,_tmpGender,_tmpIsPrimary,_tmpIsCurrent);
              _result.add(_item);
            }
            // Success is marked only after every row is mapped. A throw while mapping skips it,
            // and endTransaction then ends the transaction without it.
            database.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The statement is released right after its single run, unlike in the observed
            // queries, because this Callable executes once.
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Flowable<List<User>> observeCurrentList() {
    final String _sql = "SELECT * FROM user_table WHERE is_current = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom.createFlowable re-runs the Callable whenever user_table is reported changed. false
    // means the query runs without a transaction.
    return RxRoom.createFlowable(database, false, new String[] {"user_table"}, new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfGivenName = CursorUtil.getColumnIndexOrThrow(_cursor, "given_name");
          final int _cursorIndexOfFamilyName = CursorUtil.getColumnIndexOrThrow(_cursor, "family_name");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
          final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "date_of_birth");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
          final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          // For each row the cursor yields, one User is added in cursor order.
          while (_cursor.moveToNext()) {
            final User _item;
            final Identifier<org.bralaren.android.phr.data.user.User> _tmpIdentifier;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = identifierConverter.deserializeIdentifier(_tmp);
            final String _tmpGivenName;
            _tmpGivenName = _cursor.getString(_cursorIndexOfGivenName);
            final String _tmpFamilyName;
            _tmpFamilyName = _cursor.getString(_cursorIndexOfFamilyName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final Date _tmpDateOfBirth;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateOfBirth)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateOfBirth);
            }
            _tmpDateOfBirth = converters.toDate(_tmp_1);
            final Date _tmpDateAdded;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = converters.toDate(_tmp_2);
            final User.GenderSelection _tmpGender;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfGender);
            _tmpGender = genderConverter.fromValue(_tmp_3);
            final boolean _tmpIsPrimary;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsPrimary);
            _tmpIsPrimary = _tmp_4 != 0;
            final boolean _tmpIsCurrent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsCurrent);
            _tmpIsCurrent = _tmp_5 != 0;
            _item = new User(_tmpIdentifier,_tmpGivenName,_tmpFamilyName,_tmpDisplayName,_tmpDateOfBirth,_tmpDateAdded,_tmpGender,_tmpIsPrimary,_tmpIsCurrent);
            _result.add(_item);
          }
          // The list is returned even when empty, so every emission carries a value.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the Callable object is finalized, because the Flowable may run call
        // many times with this statement.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<User>> getAllSortedByDate() {
    // In ascending order SQLite sorts NULL before every other value, so users with no date_added
    // come first. Rows with equal dates have no guaranteed order among themselves.
    final String _sql = "SELECT * FROM user_table ORDER BY date_added ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, false, new String[] {"user_table"}, new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfGivenName = CursorUtil.getColumnIndexOrThrow(_cursor, "given_name");
          final int _cursorIndexOfFamilyName = CursorUtil.getColumnIndexOrThrow(_cursor, "family_name");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
          final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "date_of_birth");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
          final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          // Each row becomes one User, appended in turn, so the list keeps the order from ORDER
          // BY.
          while (_cursor.moveToNext()) {
            final User _item;
            final Identifier<org.bralaren.android.phr.data.user.User> _tmpIdentifier;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = identifierConverter.deserializeIdentifier(_tmp);
            final String _tmpGivenName;
            _tmpGivenName = _cursor.getString(_cursorIndexOfGivenName);
            final String _tmpFamilyName;
            _tmpFamilyName = _cursor.getString(_cursorIndexOfFamilyName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final Date _tmpDateOfBirth;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateOfBirth)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateOfBirth);
            }
            _tmpDateOfBirth = converters.toDate(_tmp_1);
            final Date _tmpDateAdded;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            // A NULL date_added reaches toDate as null, and that user still appears at the front
            // of the list.
            _tmpDateAdded = converters.toDate(_tmp_2);
            final User.GenderSelection _tmpGender;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfGender);
            _tmpGender = genderConverter.fromValue(_tmp_3);
            final boolean _tmpIsPrimary;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsPrimary);
            _tmpIsPrimary = _tmp_4 != 0;
            final boolean _tmpIsCurrent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsCurrent);
            _tmpIsCurrent = _tmp_5 != 0;
            _item = new User(_tmpIdentifier,_tmpGivenName,_tmpFamilyName,_tmpDisplayName,_tmpDateOfBirth,_tmpDateAdded,_tmpGender,_tmpIsPrimary,_tmpIsCurrent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<User>> observePrimaryList() {
    // The query has LIMIT 1 and no ORDER BY, so if several rows are primary, SQL does not define
    // which one is returned.
    final String _sql = "SELECT * FROM user_table WHERE is_primary = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(database, false, new String[] {"user_table"}, new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfGivenName = CursorUtil.getColumnIndexOrThrow(_cursor, "given_name");
          final int _cursorIndexOfFamilyName = CursorUtil.getColumnIndexOrThrow(_cursor, "family_name");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
          final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "date_of_birth");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
          final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final User _item;
            final Identifier<org.bralaren.android.phr.data.user.User> _tmpIdentifier;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = identifierConverter.deserializeIdentifier(_tmp);
            final String _tmpGivenName;
            _tmpGivenName = _cursor.getString(_cursorIndexOfGivenName);
            final String _tmpFamilyName;
            _tmpFamilyName = _cursor.getString(_cursorIndexOfFamilyName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final Date _tmpDateOfBirth;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateOfBirth)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateOfBirth);
            }
            _tmpDateOfBirth = converters.toDate(_tmp_1);
            final Date _tmpDateAdded;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = converters.toDate(_tmp_2);
            final User.GenderSelection _tmpGender;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfGender);
            _tmpGender = genderConverter.fromValue(_tmp_3);
            final boolean _tmpIsPrimary;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsPrimary);
            // is_primary is read as nonzero for true. The WHERE clause already ensures it is 1 for
            // every row here.
            _tmpIsPrimary = _tmp_4 != 0;
            final boolean _tmpIsCurrent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsCurrent);
            _tmpIsCurrent = _tmp_5 != 0;
            _item = new User(_tmpIdentifier,_tmpGivenName,_tmpFamilyName,_tmpDisplayName,_tmpDateOfBirth,_tmpDateAdded,_tmpGender,_tmpIsPrimary,_tmpIsCurrent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getPrimaryList(Continuation<? super List<User>> continuation) {
    final String _sql = "SELECT * FROM user_table WHERE is_primary = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means no transaction is used, unlike in getCurrentInTransaction.
    return CoroutinesRoom.execute(database, false, new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfGivenName = CursorUtil.getColumnIndexOrThrow(_cursor, "given_name");
          final int _cursorIndexOfFamilyName = CursorUtil.getColumnIndexOrThrow(_cursor, "family_name");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
          final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "date_of_birth");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
          final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final User _item;
            final Identifier<org.bralaren.android.phr.data.user.User> _tmpIdentifier;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = identifierConverter.deserializeIdentifier(_tmp);
            final String _tmpGivenName;
            _tmpGivenName = _cursor.getString(_cursorIndexOfGivenName);
            final String _tmpFamilyName;
            _tmpFamilyName = _cursor.getString(_cursorIndexOfFamilyName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final Date _tmpDateOfBirth;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateOfBirth)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateOfBirth);
            }
            _tmpDateOfBirth = converters.toDate(_tmp_1);
            final Date _tmpDateAdded;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = converters.toDate(_tmp_2);
            final User.GenderSelection _tmpGender;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfGender);
            _tmpGender = genderConverter.fromValue(_tmp_3);
            final boolean _tmpIsPrimary;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsPrimary);
            _tmpIsPrimary = _tmp_4 != 0;
            final boolean _tmpIsCurrent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsCurrent);
            _tmpIsCurrent = _tmp_5 != 0;
            _item = new User(_tmpIdentifier,_tmpGivenName,_tmpFamilyName,_tmpDisplayName,_tmpDateOfBirth,_tmpDateAdded,_tmpGender,_tmpIsPrimary,_tmpIsCurrent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released in finally after the single run, whether mapping succeeded
          // or threw.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Maybe<User> observeById(final Identifier<User> id) {
    // IS is used rather than =. When the bound value is NULL, IS matches rows whose identifier is
    // NULL, whereas = NULL would match nothing.
    final String _sql = "SELECT * FROM user_table WHERE identifier is ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound here, once, so every subscription to the returned Maybe queries with the
    // same value.
    final String _tmp = identifierConverter.serializeIdentifier(id);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return Maybe.fromCallable(new Callable<User>() {
      @Override
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfGivenName = CursorUtil.getColumnIndexOrThrow(_cursor, "given_name");
          final int _cursorIndexOfFamilyName = CursorUtil.getColumnIndexOrThrow(_cursor, "family_name");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
          final int _cursorIndexOfDateOfBirth = CursorUtil.getColumnIndexOrThrow(_cursor, "date_of_birth");
          final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "is_primary");
          final int _cursorIndexOfIsCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_current");
          final User _result;
          // Only the first row is mapped, and LIMIT 1 already caps the result at one row.
          if(_cursor.moveToFirst()) {
            final Identifier<org.bralaren.android.phr.data.user.User> _tmpIdentifier;
            final String _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = identifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpGivenName;
            _tmpGivenName = _cursor.getString(_cursorIndexOfGivenName);
            final String _tmpFamilyName;
            _tmpFamilyName = _cursor.getString(_cursorIndexOfFamilyName);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final Date _tmpDateOfBirth;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfDateOfBirth)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfDateOfBirth);
            }
            _tmpDateOfBirth = converters.toDate(_tmp_2);
            final Date _tmpDateAdded;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfDateAdded)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfDateAdded);
            }
            _tmpDateAdded = converters.toDate(_tmp_3);
            final User.GenderSelection _tmpGender;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfGender);
            _tmpGender = genderConverter.fromValue(_tmp_4);
            final boolean _tmpIsPrimary;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsPrimary);
            _tmpIsPrimary = _tmp_5 != 0;
            final boolean _tmpIsCurrent;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsCurrent);
            _tmpIsCurrent = _tmp_6 != 0;
            _result = new User(_tmpIdentifier,_tmpGivenName,_tmpFamilyName,_tmpDisplayName,_tmpDateOfBirth,_tmpDateAdded,_tmpGender,_tmpIsPrimary,_tmpIsCurrent);
          } else {
            // A null result makes Maybe.fromCallable complete without a value instead of
            // signalling an error.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound statement is kept until finalization, so each subscription to the Maybe can
        // run call with it.
        _statement.release();
      }
    });
  }
}
