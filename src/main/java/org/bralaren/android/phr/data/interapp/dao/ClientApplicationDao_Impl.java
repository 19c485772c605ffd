/*
 * Stores ClientApplication records in one SQLite table through Room and reads them back, mostly as
 * suspending calls that take a Continuation, plus one Flow that re-runs its query when the table
 * changes. Writes go through a single insertion adapter whose bind step turns each field into one
 * of thirteen positional parameters using the shared converter instances. Each read path maps the
 * same thirteen columns back through the inverse conversions into a new ClientApplication, or null
 * when nothing matches. Because the adapter and every query callable share the converter fields,
 * the write and read conversions for a column must stay paired, or stored rows stop reading back
 * as they were written.
 */
package org.bralaren.android.phr.data.interapp.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.common.supportserviceclients.appattestationservice.ApplicationState;
import org.bralaren.android.common.supportserviceclients.appattestationservice.PermissionScope;
import org.bralaren.android.phr.data.ClientApplicationIdentifierConverter;
import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.interapp.models.ClientApplication;

/**
 * The unchecked suppression covers the raw List that each read path builds for the preferred
 * provider ids before handing it to the ClientApplication constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ClientApplicationDao_Impl implements ClientApplicationDao {
  // Database handle shared by the insertion adapter, every query callable and the Flow
  // invalidation tracking; all reads and writes run through it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insertAll call; its SQL column list and its
  // bind positions must stay in the same order.
  private final EntityInsertionAdapter<ClientApplication> __insertionAdapterOfClientApplication;

  // Serializes identifiers for both the insert bind and the findByIdentifier lookup, so a lookup
  // string always has the same textual form as the stored one.
  private final ClientApplicationIdentifierConverter __clientApplicationIdentifierConverter = new ClientApplicationIdentifierConverter();

  // Handles the string-list, date-to-Long and permission-scope columns in both directions; the
  // read paths call toListOfStrings, toDate and toPermissionScopes as inverses of the write calls.
  private final Converters __converters = new Converters();

  // Maps ApplicationState to and from the text stored in the state column.
  private final ApplicationState.Converter __applicationStateConverter = new ApplicationState.Converter();

  // Turns the preferred provider id list into one string column and back, using serializeList on
  // write and deserializeList on read.
  private final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  // The adapter is created here rather than at the field declaration because it needs the database
  // handle, and its anonymous class captures the converter fields of this instance.
  public ClientApplicationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfClientApplication = new EntityInsertionAdapter<ClientApplication>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if a row would break a primary-key or unique constraint on the
        // table, SQLite deletes the existing row and writes the new one instead of failing, so
        // inserting an existing application overwrites it. The thirteen placeholders are filled by
        // bind in the order of this column list.
        return "INSERT OR REPLACE INTO `client_application_table` (`identifier`,`name`,`package_name`,`organization_name`,`usage_description`,`redirect_uris`,`created_date`,`modified_date`,`state`,`permission_scopes`,`preferred_provider_ids`,`is_enabled_for_seamless_onboarding`,`allowed_request_provider_refresh`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ClientApplication value) {
        // A null serialized identifier binds SQL NULL rather than a string, which is the same rule
        // every nullable column below follows.
        final String _tmp = __clientApplicationIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // Name, package name, organization name and usage description are stored as given, and a
        // null getter result becomes a NULL column.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        if (value.getOrganizationName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getOrganizationName());
        }
        if (value.getUsageDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUsageDescription());
        }
        // The whole redirect URI list goes into one text column, so a read must pass the stored
        // string back through toListOfStrings to rebuild the list.
        final String _tmp_1 = __converters.stringListToString(value.getRedirectUris());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        // Dates are stored as Long values; a null date becomes a NULL column, which the read paths
        // turn back into a null Long before calling toDate.
        final Long _tmp_2 = __converters.dateToLong(value.getCreatedDate());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        final Long _tmp_3 = __converters.dateToLong(value.getModifiedDate());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
        // The state is stored as the text returned by its converter, and fromDatabaseValue must
        // accept that same text when the row is read.
        final String _tmp_4 = __applicationStateConverter.toDatabaseValue(value.getState());
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
        // Permission scopes share the single-text-column approach used for the redirect URIs, with
        // toPermissionScopes as the read-side inverse.
        final String _tmp_5 = __converters.permissionScopesToString(value.getPermissionScopes());
        if (_tmp_5 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_5);
        }
        // The provider id list is flattened to one string here and rebuilt by deserializeList on
        // every read path.
        final String _tmp_6 = __dataProviderIdentifierConverter.serializeList(value.getPreferredProviderIds());
        if (_tmp_6 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_6);
        }
        // Booleans are stored as integers, for example true binds 1 and false binds 0; as
        // primitives they can never be null, so no NULL branch is needed.
        final int _tmp_7 = value.isEnabledForSeamlessOnboarding() ? 1 : 0;
        stmt.bindLong(12, _tmp_7);
        // Same 1/0 encoding as the onboarding flag; every read path treats any nonzero value as
        // true.
        final int _tmp_8 = value.getAllowedRequestProviderRefresh() ? 1 : 0;
        stmt.bindLong(13, _tmp_8);
      }
    };
  }

  // Returns Object because this is the Java form of a suspending function: the Continuation
  // receives the Unit result when the write finishes. The true flag asks Room to run the callable
  // as a transactional write.
  @Override
  public Object insertAll(final List<ClientApplication> applications,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the whole list land together: if any element fails to
        // insert, the rest are rolled back too. An empty list commits a transaction that writes no
        // rows.
        __db.beginTransaction();
        try {
          __insertionAdapterOfClientApplication.insert(applications);
          // Without this mark, endTransaction rolls back. When insert throws, this line is skipped
          // and the finally block ends the transaction without committing.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Binds the argument on the calling thread before execution, then reads at most one row inside
  // the callable; the Continuation receives null when no row matches.
  @Override
  public Object findByIdentifier(final Identifier<ClientApplication> id,
      final Continuation<? super ClientApplication> continuation) {
    final String _sql = "SELECT * FROM client_application_table WHERE identifier = ? LIMIT 1";
    // The statement comes from Room's shared pool sized for one argument, so it must be released
    // after use, which the finally block in the callable does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The identifier is serialized with the same converter the insert uses, so the comparison is
    // between matching strings. If serialization yields null, NULL is bound, and because
    // "identifier = NULL" is never true in SQL, the result is null.
    final String _tmp = __clientApplicationIdentifierConverter.serializeIdentifier(id);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<ClientApplication>() {
      @Override
      public ClientApplication call() throws Exception {
        // The false flag means the cursor is not copied into a memory-backed window, and the null
        // means the query has no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order that SELECT * returns them in does not matter;
          // a renamed or missing column throws here instead of reading the wrong data.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfOrganizationName = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_name");
          final int _cursorIndexOfUsageDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_description");
          final int _cursorIndexOfRedirectUris = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect_uris");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfPermissionScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "permission_scopes");
          final int _cursorIndexOfPreferredProviderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_provider_ids");
          final int _cursorIndexOfIsEnabledForSeamlessOnboarding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled_for_seamless_onboarding");
          final int _cursorIndexOfAllowedRequestProviderRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_request_provider_refresh");
          final ClientApplication _result;
          // An empty cursor makes moveToFirst return false and the result null; LIMIT 1 keeps the
          // cursor to at most one row.
          if(_cursor.moveToFirst()) {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            final Identifier<ClientApplication> _tmpIdentifier = __clientApplicationIdentifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpOrganizationName;
            _tmpOrganizationName = _cursor.getString(_cursorIndexOfOrganizationName);
            final String _tmpUsageDescription;
            _tmpUsageDescription = _cursor.getString(_cursorIndexOfUsageDescription);
            final List<String> _tmpRedirectUris;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfRedirectUris);
            _tmpRedirectUris = __converters.toListOfStrings(_tmp_2);
            final Long _tmpCreatedDate;
            // The isNull check keeps a NULL date as null, because getLong on a NULL column would
            // give 0 and toDate would turn that into the epoch instead of "no date".
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmpCreatedDate = null;
            } else {
              _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
            }
            final Date _tmpCreatedDate_1 = __converters.toDate(_tmpCreatedDate);
            final Long _tmpModifiedDate;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmpModifiedDate = null;
            } else {
              _tmpModifiedDate = _cursor.getLong(_cursorIndexOfModifiedDate);
            }
            final Date _tmpModifiedDate_1 = __converters.toDate(_tmpModifiedDate);
            final ApplicationState _tmpState;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfState);
            _tmpState = __applicationStateConverter.fromDatabaseValue(_tmp_3);
            final List<PermissionScope> _tmpPermissionScopes;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfPermissionScopes);
            _tmpPermissionScopes = __converters.toPermissionScopes(_tmp_4);
            // A raw List, because the converter's return type does not carry the element type
            // expected by the constructor.
            final List _tmpPreferredProviderIds;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfPreferredProviderIds);
            _tmpPreferredProviderIds = __dataProviderIdentifierConverter.deserializeList(_tmp_5);
            final boolean _tmpIsEnabledForSeamlessOnboarding;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsEnabledForSeamlessOnboarding);
            // Any nonzero stored value reads as true, for example 1 gives true and 0 gives false.
            _tmpIsEnabledForSeamlessOnboarding = _tmp_6 != 0;
            final boolean _tmpAllowedRequestProviderRefresh;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfAllowedRequestProviderRefresh);
            _tmpAllowedRequestProviderRefresh = _tmp_7 != 0;
            // Arguments are positional and must match the ClientApplication constructor order
            // exactly; two String columns swapped here would compile and silently mix fields.
            _result = new ClientApplication(_tmpIdentifier,_tmpName,_tmpPackageName,_tmpOrganizationName,_tmpUsageDescription,_tmpRedirectUris,_tmpCreatedDate_1,_tmpModifiedDate_1,_tmpState,_tmpPermissionScopes,_tmpPreferredProviderIds,_tmpIsEnabledForSeamlessOnboarding,_tmpAllowedRequestProviderRefresh);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the statement in finally returns the pooled statement
          // even when a converter throws during mapping. After release, this statement cannot be
          // run again, so each call acquires a new one.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Same row mapping as findByIdentifier, but matched on package_name. The query has no ORDER BY,
  // so if several rows share a package name, SQLite picks which one LIMIT 1 returns. A null
  // packageName binds NULL and never matches, so the result is null.
  @Override
  public Object findByPackageName(final String packageName,
      final Continuation<? super ClientApplication> continuation) {
    final String _sql = "SELECT * FROM client_application_table WHERE package_name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<ClientApplication>() {
      @Override
      public ClientApplication call() throws Exception {
        // The mapping below repeats the identifier lookup column for column; a schema change has
        // to be applied to all four read paths in the same way.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfOrganizationName = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_name");
          final int _cursorIndexOfUsageDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_description");
          final int _cursorIndexOfRedirectUris = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect_uris");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfPermissionScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "permission_scopes");
          final int _cursorIndexOfPreferredProviderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_provider_ids");
          final int _cursorIndexOfIsEnabledForSeamlessOnboarding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled_for_seamless_onboarding");
          final int _cursorIndexOfAllowedRequestProviderRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_request_provider_refresh");
          final ClientApplication _result;
          // No matching row gives a null result, not an exception, so callers must handle null.
          if(_cursor.moveToFirst()) {
            final Identifier<ClientApplication> _tmpIdentifier;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __clientApplicationIdentifierConverter.deserializeIdentifier(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpOrganizationName;
            _tmpOrganizationName = _cursor.getString(_cursorIndexOfOrganizationName);
            final String _tmpUsageDescription;
            _tmpUsageDescription = _cursor.getString(_cursorIndexOfUsageDescription);
            final List<String> _tmpRedirectUris;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRedirectUris);
            _tmpRedirectUris = __converters.toListOfStrings(_tmp_1);
            final Long _tmpCreatedDate;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmpCreatedDate = null;
            } else {
              _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
            }
            final Date _tmpCreatedDate_1 = __converters.toDate(_tmpCreatedDate);
            final Long _tmpModifiedDate;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmpModifiedDate = null;
            } else {
              _tmpModifiedDate = _cursor.getLong(_cursorIndexOfModifiedDate);
            }
            final Date _tmpModifiedDate_1 = __converters.toDate(_tmpModifiedDate);
            final ApplicationState _tmpState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfState);
            _tmpState = __applicationStateConverter.fromDatabaseValue(_tmp_2);
            final List<PermissionScope> _tmpPermissionScopes;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfPermissionScopes);
            _tmpPermissionScopes = __converters.toPermissionScopes(_tmp_3);
            final List _tmpPreferredProviderIds;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfPreferredProviderIds);
            _tmpPreferredProviderIds = __dataProviderIdentifierConverter.deserializeList(_tmp_4);
            final boolean _tmpIsEnabledForSeamlessOnboarding;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsEnabledForSeamlessOnboarding);
            _tmpIsEnabledForSeamlessOnboarding = _tmp_5 != 0;
            final boolean _tmpAllowedRequestProviderRefresh;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAllowedRequestProviderRefresh);
            _tmpAllowedRequestProviderRefresh = _tmp_6 != 0;
            _result = new ClientApplication(_tmpIdentifier,_tmpName,_tmpPackageName,_tmpOrganizationName,_tmpUsageDescription,_tmpRedirectUris,_tmpCreatedDate_1,_tmpModifiedDate_1,_tmpState,_tmpPermissionScopes,_tmpPreferredProviderIds,_tmpIsEnabledForSeamlessOnboarding,_tmpAllowedRequestProviderRefresh);
          } else {
            _result = null;
          }
          // Only the single row read by moveToFirst is returned, even if more than one row could
          // match.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns every row ordered by created_date ascending. SQLite sorts NULL before any value, so
  // rows with no created date come first. An empty table gives an empty list, not null.
  @Override
  public Object getAll(final Continuation<? super List<ClientApplication>> continuation) {
    final String _sql = "SELECT * FROM client_application_table ORDER BY created_date ASC";
    // Zero arguments are acquired because this query has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<ClientApplication>>() {
      @Override
      public List<ClientApplication> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfOrganizationName = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_name");
          final int _cursorIndexOfUsageDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_description");
          final int _cursorIndexOfRedirectUris = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect_uris");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfPermissionScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "permission_scopes");
          final int _cursorIndexOfPreferredProviderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_provider_ids");
          final int _cursorIndexOfIsEnabledForSeamlessOnboarding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled_for_seamless_onboarding");
          final int _cursorIndexOfAllowedRequestProviderRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_request_provider_refresh");
          // getCount sizes the list to the number of rows up front, so adding the items never has
          // to grow it.
          final List<ClientApplication> _result = new ArrayList<ClientApplication>(_cursor.getCount());
          // A new cursor starts before the first row, so moveToNext visits every row in order
          // exactly once.
          while(_cursor.moveToNext()) {
            final ClientApplication _item;
            final Identifier<ClientApplication> _tmpIdentifier;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __clientApplicationIdentifierConverter.deserializeIdentifier(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpOrganizationName;
            _tmpOrganizationName = _cursor.getString(_cursorIndexOfOrganizationName);
            final String _tmpUsageDescription;
            _tmpUsageDescription = _cursor.getString(_cursorIndexOfUsageDescription);
            final List<String> _tmpRedirectUris;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRedirectUris);
            _tmpRedirectUris = __converters.toListOfStrings(_tmp_1);
            final Long _tmpCreatedDate;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmpCreatedDate = null;
            } else {
              _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
            }
            final Date _tmpCreatedDate_1 = __converters.toDate(_tmpCreatedDate);
            final Long _tmpModifiedDate;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmpModifiedDate = null;
            } else {
              _tmpModifiedDate = _cursor.getLong(_cursorIndexOfModifiedDate);
            }
            final Date _tmpModifiedDate_1 = __converters.toDate(_tmpModifiedDate);
            final ApplicationState _tmpState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfState);
            _tmpState = __applicationStateConverter.fromDatabaseValue(_tmp_2);
            final List<PermissionScope> _tmpPermissionScopes;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfPermissionScopes);
            _tmpPermissionScopes = __converters.toPermissionScopes(_tmp_3);
            final List _tmpPreferredProviderIds;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfPreferredProviderIds);
            _tmpPreferredProviderIds = __dataProviderIdentifierConverter.deserializeList(_tmp_4);
            final boolean _tmpIsEnabledForSeamlessOnboarding;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsEnabledForSeamlessOnboarding);
            _tmpIsEnabledForSeamlessOnboarding = _tmp_5 != 0;
            final boolean _tmpAllowedRequestProviderRefresh;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAllowedRequestProviderRefresh);
            _tmpAllowedRequestProviderRefresh = _tmp_6 != 0;
            _item = new ClientApplication(_tmpIdentifier,_tmpName,_tmpPackageName,_tmpOrganizationName,_tmpUsageDescription,_tmpRedirectUris,_tmpCreatedDate_1,_tmpModifiedDate_1,_tmpState,_tmpPermissionScopes,_tmpPreferredProviderIds,_tmpIsEnabledForSeamlessOnboarding,_tmpAllowedRequestProviderRefresh);
            // Each row becomes its own ClientApplication, and no rows are skipped or merged.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Builds and returns the Flow without running the query. Each time the table is invalidated
  // while the Flow is collected, the callable runs again and emits the current row, or null if no
  // row with this package name exists. Unlike the other reads, this method is not suspending and
  // takes no Continuation.
  @Override
  public Flow<ClientApplication> observeByPackageName(final String packageName) {
    final String _sql = "SELECT * FROM client_application_table WHERE package_name = ? LIMIT 1";
    // The statement is bound once when the Flow is created and reused on every re-run, so a later
    // change to packageName cannot affect an existing Flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    // The table name array sets which writes trigger a re-query: any change to
    // client_application_table, including changes to rows for other packages, runs the query
    // again. The false flag means each re-run is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"client_application_table"}, new Callable<ClientApplication>() {
      @Override
      public ClientApplication call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfOrganizationName = CursorUtil.getColumnIndexOrThrow(_cursor, "organization_name");
          final int _cursorIndexOfUsageDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_description");
          final int _cursorIndexOfRedirectUris = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect_uris");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfPermissionScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "permission_scopes");
          final int _cursorIndexOfPreferredProviderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_provider_ids");
          final int _cursorIndexOfIsEnabledForSeamlessOnboarding = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enabled_for_seamless_onboarding");
          final int _cursorIndexOfAllowedRequestProviderRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "allowed_request_provider_refresh");
          final ClientApplication _result;
          // The mapping matches findByPackageName, so a collector sees the same object shape that
          // the one-shot lookup returns.
          if(_cursor.moveToFirst()) {
            final Identifier<ClientApplication> _tmpIdentifier;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            _tmpIdentifier = __clientApplicationIdentifierConverter.deserializeIdentifier(_tmp);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpOrganizationName;
            _tmpOrganizationName = _cursor.getString(_cursorIndexOfOrganizationName);
            final String _tmpUsageDescription;
            _tmpUsageDescription = _cursor.getString(_cursorIndexOfUsageDescription);
            final List<String> _tmpRedirectUris;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfRedirectUris);
            _tmpRedirectUris = __converters.toListOfStrings(_tmp_1);
            final Long _tmpCreatedDate;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmpCreatedDate = null;
            } else {
              _tmpCreatedDate = _cursor.getLong(_cursorIndexOfCreatedDate);
            }
            final Date _tmpCreatedDate_1 = __converters.toDate(_tmpCreatedDate);
            final Long _tmpModifiedDate;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmpModifiedDate = null;
            } else {
              _tmpModifiedDate = _cursor.getLong(_cursorIndexOfModifiedDate);
            }
            final Date _tmpModifiedDate_1 = __converters.toDate(_tmpModifiedDate);
            final ApplicationState _tmpState;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfState);
            _tmpState = __applicationStateConverter.fromDatabaseValue(_tmp_2);
            final List<PermissionScope> _tmpPermissionScopes;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfPermissionScopes);
            _tmpPermissionScopes = __converters.toPermissionScopes(_tmp_3);
            final List _tmpPreferredProviderIds;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfPreferredProviderIds);
            _tmpPreferredProviderIds = __dataProviderIdentifierConverter.deserializeList(_tmp_4);
            final boolean _tmpIsEnabledForSeamlessOnboarding;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsEnabledForSeamlessOnboarding);
            _tmpIsEnabledForSeamlessOnboarding = _tmp_5 != 0;
            final boolean _tmpAllowedRequestProviderRefresh;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfAllowedRequestProviderRefresh);
            _tmpAllowedRequestProviderRefresh = _tmp_6 != 0;
            _result = new ClientApplication(_tmpIdentifier,_tmpName,_tmpPackageName,_tmpOrganizationName,_tmpUsageDescription,_tmpRedirectUris,_tmpCreatedDate_1,_tmpModifiedDate_1,_tmpState,_tmpPermissionScopes,_tmpPreferredProviderIds,_tmpIsEnabledForSeamlessOnboarding,_tmpAllowedRequestProviderRefresh);
          } else {
            // A null is emitted, rather than nothing, when the row is missing or has been deleted,
            // so collectors can react to removal.
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement stays open because the next
          // invalidation runs it again.
          _cursor.close();
        }
      }

      // The query is re-run on every table change, so it is only released when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
