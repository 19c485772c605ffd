/*
 * Stores and reads issuers and the identity rows that point at them, through the Room database
 * handed to the constructor. Writes go through two insertion adapters that turn each object into a
 * row, and both lists are written in one transaction. Reads load issuer rows first and then pass
 * their raw identifier strings to a helper that runs one IN query on issuer_identity_table. The
 * helper files each identity under its issuer's key, so that every issuer can be paired with its
 * list. All work runs through CoroutinesRoom, either as a suspend call or as a Flow, and each run
 * is wrapped in a Sentry span when a span is active.
 */
package org.bralaren.android.phr.data.dataprovider;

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
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.IssuerIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IssuerDao_Impl implements IssuerDao {
  // Database shared by the adapters, the queries and the relationship helper; transactions on it
  // also cover the adapter inserts.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every issuer insert.
  private final EntityInsertionAdapter<Issuer> __insertionAdapterOfIssuer;

  private final EntityInsertionAdapter<IssuerIdentity> __insertionAdapterOfIssuerIdentity;

  // Turns an Identifier to a string and back; one instance serves both the write and read paths,
  // so both must agree on the format.
  private final IssuerIdentifierConverter __issuerIdentifierConverter = new IssuerIdentifierConverter();

  private final Converters __converters = new Converters();

  // Only sets up the two insertion adapters; nothing touches the database until a DAO method runs.
  public IssuerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIssuer = new EntityInsertionAdapter<Issuer>(__db) {
      @Override
      protected String createQuery() {
        // With OR REPLACE, an issuer that clashes on a key constraint replaces the stored row
        // instead of failing, so inserting the same issuer twice leaves one row.
        return "INSERT OR REPLACE INTO `issuer_table` (`identifier`,`name`,`created_date`,`modified_date`,`logo_uri`,`thumbnail_logo_uri`,`active`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Issuer value) {
        // Placeholders are 1-based and follow the column order in the INSERT text above; a null
        // from the converter is stored as SQL NULL.
        final String _tmp = __issuerIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // Bound without a null check, so name must never be null here.
        stmt.bindString(2, value.getName());
        // Dates are stored as longs through dateToLong; a null result becomes SQL NULL, which the
        // read path later rejects with an exception.
        final Long _tmp_1 = __converters.dateToLong(value.getCreatedDate());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = __converters.dateToLong(value.getModifiedDate());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.getLogoUri() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLogoUri());
        }
        if (value.getThumbnailLogoUri() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThumbnailLogoUri());
        }
        // SQLite has no boolean type, so active is stored as 1 or 0; readers treat any nonzero
        // value as true.
        final int _tmp_3 = value.getActive() ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
      }
    };
    // Identity rows link an identifier string to an issuer through the issuer_identity column,
    // which the relationship helper queries by.
    this.__insertionAdapterOfIssuerIdentity = new EntityInsertionAdapter<IssuerIdentity>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `issuer_identity_table` (`identifier`,`issuer_identity`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, IssuerIdentity value) {
        // The identity's own identifier is bound without a null check and must not be null.
        stmt.bindString(1, value.getIdentifier());
        final String _tmp = __issuerIdentifierConverter.serializeIdentifier(value.getIssuerIdentifier());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
  }

  // Suspend call: CoroutinesRoom.execute runs the callable with the transaction flag set and
  // resumes the caller through $completion once it finishes.
  @Override
  public Object insertWithIdentities(final List<Issuer> issuers,
      final List<IssuerIdentity> issuerIdentities, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Opens a child span only when a Sentry span is already active on this thread; otherwise
        // every span call below is skipped.
        final ISpan _sentry_tx = Sentry.getSpan();
        final ISpan _sentry_span = _sentry_tx != null ? _sentry_tx.startChild("db.sql.room", "org.bralaren.android.phr.data.dataprovider.IssuerDao") : null;
        // One transaction covers both lists, so if either insert throws, setTransactionSuccessful
        // is never reached and endTransaction rolls back every row of both lists.
        __db.beginTransaction();
        try {
          // Issuers go in before their identities; both lists are written in full, and an empty
          // list inserts nothing.
          __insertionAdapterOfIssuer.insert(issuers);
          __insertionAdapterOfIssuerIdentity.insert(issuerIdentities);
          // Marked successful only after both inserts returned; the span gets status OK on the
          // same path, so a failed write leaves its status unset.
          __db.setTransactionSuccessful();
          if (_sentry_span != null) {
            _sentry_span.setStatus(SpanStatus.OK);
          }
          return Unit.INSTANCE;
        } finally {
          // Runs on success and on failure: it commits or rolls back, and the span is always
          // finished.
          __db.endTransaction();
          if (_sentry_span!= null) {
            _sentry_span.finish();
          }
        }
      }
    }, $completion);
  }

  // Emits the full issuer list with identities and emits again whenever either table changes,
  // since both are passed to createFlow as watched tables.
  @Override
  public Flow observeIssuers() {
    // Oldest first by created_date; the order of rows with equal dates is not fixed.
    final String _sql = "SELECT * FROM issuer_table ORDER BY created_date ASC";
    // One query object is kept for the life of the Flow and run again on every emission; it is
    // released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"issuer_identity_table","issuer_table"}, new Callable<List<IssuerWithIdentities>>() {
      @Override
      public List<IssuerWithIdentities> call() throws Exception {
        final ISpan _sentry_tx = Sentry.getSpan();
        final ISpan _sentry_span = _sentry_tx != null ? _sentry_tx.startChild("db.sql.room", "org.bralaren.android.phr.data.dataprovider.IssuerDao") : null;
        // Runs outside a transaction, since the createFlow call passes false for that flag, so the
        // issuer query and the identity query are separate reads.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_uri");
          final int _cursorIndexOfThumbnailLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_logo_uri");
          final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
          // Keyed by the raw identifier string of each issuer row; duplicates keep one empty list,
          // so each key is fetched once.
          final ArrayMap<String, ArrayList<IssuerIdentity>> _collectionIdentities = new ArrayMap<String, ArrayList<IssuerIdentity>>();
          while (_cursor.moveToNext()) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
            if (!_collectionIdentities.containsKey(_tmpKey)) {
              _collectionIdentities.put(_tmpKey, new ArrayList<IssuerIdentity>());
            }
          }
          // Rewinds the cursor to before the first row so the second pass below can read every row
          // again after the identities are loaded.
          _cursor.moveToPosition(-1);
          // Fills each list in the map in place; after this call, every issuer key holds its
          // identity rows, or an empty list if it has none.
          __fetchRelationshipissuerIdentityTableAsorgBralarenAndroidPhrDataIssuerIdentity(_collectionIdentities);
          // Sized from the row count, since each cursor row yields exactly one
          // IssuerWithIdentities.
          final List<IssuerWithIdentities> _result = new ArrayList<IssuerWithIdentities>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final IssuerWithIdentities _item;
            final Issuer _tmpIssuer;
            final Identifier<Issuer> _tmpIdentifier;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            }
            // The raw string goes through the same converter used by the insert adapter; a null
            // result aborts the whole emission with IllegalStateException.
            _tmpIdentifier = __issuerIdentifierConverter.deserializeIdentifier(_tmp);
            if (_tmpIdentifier == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.Issuer>', but it was NULL.");
            }
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Date _tmpCreatedDate;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedDate);
            }
            // created_date and modified_date are both required: a NULL column, or a converter that
            // returns null, throws instead of producing a partial Issuer.
            final Date _tmp_2 = __converters.toDate(_tmp_1);
            if (_tmp_2 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpCreatedDate = _tmp_2;
            }
            final Date _tmpModifiedDate;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfModifiedDate);
            }
            final Date _tmp_4 = __converters.toDate(_tmp_3);
            if (_tmp_4 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpModifiedDate = _tmp_4;
            }
            final String _tmpLogoUri;
            if (_cursor.isNull(_cursorIndexOfLogoUri)) {
              _tmpLogoUri = null;
            } else {
              _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
            }
            final String _tmpThumbnailLogoUri;
            if (_cursor.isNull(_cursorIndexOfThumbnailLogoUri)) {
              _tmpThumbnailLogoUri = null;
            } else {
              _tmpThumbnailLogoUri = _cursor.getString(_cursorIndexOfThumbnailLogoUri);
            }
            final boolean _tmpActive;
            final int _tmp_5;
            // Any nonzero value reads as true; for example 1 gives true and 0 gives false.
            _tmp_5 = _cursor.getInt(_cursorIndexOfActive);
            _tmpActive = _tmp_5 != 0;
            _tmpIssuer = new Issuer(_tmpIdentifier,_tmpName,_tmpCreatedDate,_tmpModifiedDate,_tmpLogoUri,_tmpThumbnailLogoUri,_tmpActive);
            // Looks up the list under the same raw string used as the map key in the first pass,
            // so every row finds its list, even when it is empty.
            final ArrayList<IssuerIdentity> _tmpIdentities = _collectionIdentities.get(_cursor.getString(_cursorIndexOfIdentifier));
            _item = new IssuerWithIdentities(_tmpIssuer,_tmpIdentities);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          if (_sentry_span!= null) {
            _sentry_span.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        // The shared query object is released only when this callable is finalized, not after each
        // run, because the Flow runs it again on every change.
        _statement.release();
      }
    });
  }

  // Returns the issuer that owns the identity row whose identifier matches the argument, together
  // with all of that issuer's identities, or null if no row matches.
  @Override
  public Object findIssuer(final String accessToken, final Continuation<? super IssuerWithIdentities> $completion) {
    // The join goes from an identity row to its issuer; the match ignores letter case, and LIMIT 1
    // means at most one issuer is returned even if several identity rows match.
    final String _sql = "SELECT issuers.* FROM issuer_table issuers INNER JOIN issuer_identity_table identities ON issuers.identifier = identities.issuer_identity WHERE identities.identifier = ? COLLATE NOCASE LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, accessToken);
    // Lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<IssuerWithIdentities>() {
      @Override
      public IssuerWithIdentities call() throws Exception {
        final ISpan _sentry_tx = Sentry.getSpan();
        final ISpan _sentry_span = _sentry_tx != null ? _sentry_tx.startChild("db.sql.room", "org.bralaren.android.phr.data.dataprovider.IssuerDao") : null;
        // A transaction keeps the issuer lookup and the identity fetch consistent with each other,
        // so no write can land between the two reads.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
            final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_uri");
            final int _cursorIndexOfThumbnailLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_logo_uri");
            final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            // This map holds at most one key because of LIMIT 1, so the identity fetch below binds
            // a single parameter.
            final ArrayMap<String, ArrayList<IssuerIdentity>> _collectionIdentities = new ArrayMap<String, ArrayList<IssuerIdentity>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
              if (!_collectionIdentities.containsKey(_tmpKey)) {
                _collectionIdentities.put(_tmpKey, new ArrayList<IssuerIdentity>());
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipissuerIdentityTableAsorgBralarenAndroidPhrDataIssuerIdentity(_collectionIdentities);
            final IssuerWithIdentities _result;
            // An empty cursor, when nothing matched, skips the row mapping and yields null.
            if (_cursor.moveToFirst()) {
              final Issuer _tmpIssuer;
              final Identifier<Issuer> _tmpIdentifier;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfIdentifier)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfIdentifier);
              }
              _tmpIdentifier = __issuerIdentifierConverter.deserializeIdentifier(_tmp);
              if (_tmpIdentifier == null) {
                throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.Issuer>', but it was NULL.");
              }
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final Date _tmpCreatedDate;
              final Long _tmp_1;
              if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedDate);
              }
              final Date _tmp_2 = __converters.toDate(_tmp_1);
              if (_tmp_2 == null) {
                throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
              } else {
                _tmpCreatedDate = _tmp_2;
              }
              final Date _tmpModifiedDate;
              final Long _tmp_3;
              if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getLong(_cursorIndexOfModifiedDate);
              }
              final Date _tmp_4 = __converters.toDate(_tmp_3);
              if (_tmp_4 == null) {
                throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
              } else {
                _tmpModifiedDate = _tmp_4;
              }
              final String _tmpLogoUri;
              if (_cursor.isNull(_cursorIndexOfLogoUri)) {
                _tmpLogoUri = null;
              } else {
                _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
              }
              final String _tmpThumbnailLogoUri;
              if (_cursor.isNull(_cursorIndexOfThumbnailLogoUri)) {
                _tmpThumbnailLogoUri = null;
              } else {
                _tmpThumbnailLogoUri = _cursor.getString(_cursorIndexOfThumbnailLogoUri);
              }
              final boolean _tmpActive;
              final int _tmp_5;
              _tmp_5 = _cursor.getInt(_cursorIndexOfActive);
              _tmpActive = _tmp_5 != 0;
              _tmpIssuer = new Issuer(_tmpIdentifier,_tmpName,_tmpCreatedDate,_tmpModifiedDate,_tmpLogoUri,_tmpThumbnailLogoUri,_tmpActive);
              final ArrayList<IssuerIdentity> _tmpIdentities = _collectionIdentities.get(_cursor.getString(_cursorIndexOfIdentifier));
              _result = new IssuerWithIdentities(_tmpIssuer,_tmpIdentities);
            } else {
              _result = null;
            }
            // Reached only if mapping did not throw; the transaction is read-only, so success just
            // lets endTransaction commit cleanly.
            __db.setTransactionSuccessful();
            if (_sentry_span != null) {
              _sentry_span.setStatus(SpanStatus.OK);
            }
            return _result;
          } finally {
            _cursor.close();
            // Unlike the Flow query, this query object is used once, so it is released as soon as
            // the cursor is closed.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
          if (_sentry_span!= null) {
            _sentry_span.finish();
          }
        }
      }
    }, $completion);
  }

  // Fills the lists in _map, keyed by issuer identifier string, with rows whose issuer_identity
  // equals that key; rows are added to the existing lists, and the map's keys are left unchanged.
  private void __fetchRelationshipissuerIdentityTableAsorgBralarenAndroidPhrDataIssuerIdentity(
      final ArrayMap<String, ArrayList<IssuerIdentity>> _map) {
    // No keys means nothing to look up; this also avoids building an empty IN () clause.
    if (_map.isEmpty()) {
      return;
    }
    // Too many keys for one statement: fetch in chunks.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // RelationUtil splits the keys into smaller maps and calls this method again on each, so no
      // single statement binds more parameters than RoomDatabase.MAX_BIND_PARAMETER_CNT allows.
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipissuerIdentityTableAsorgBralarenAndroidPhrDataIssuerIdentity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Builds the IN list at run time to fit the key count: for 3 keys the clause ends in IN
    // (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `identifier`,`issuer_identity` FROM `issuer_identity_table` WHERE `issuer_identity` IN (");
    final int _inputSize = _map.keySet().size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The query object is sized to the key count, one slot for each placeholder.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound to placeholders 1, 2, 3… in the map's iteration order; the order does not
    // matter for IN.
    for (String _item : _map.keySet()) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    // The read uses the caller's transaction when one is open, as in findIssuer, and none in
    // observeIssuers.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Finds the column that links each row to its issuer; if it is missing, the method returns
      // early and every list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "issuer_identity");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions follow the SELECT order written above: identifier first, issuer_identity
      // second.
      final int _cursorIndexOfIdentifier = 0;
      final int _cursorIndexOfIssuerIdentity = 1;
      while(_cursor.moveToNext()) {
        // A row whose issuer_identity string is not a key in the map is skipped.
        final ArrayList<IssuerIdentity> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          final String _tmpIdentifier;
          _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
          final Identifier<Issuer> _tmpIssuerIdentity;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfIssuerIdentity)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfIssuerIdentity);
          }
          // Converted with the same converter as the insert path; a NULL column whose conversion
          // yields null throws and aborts the enclosing read.
          _tmpIssuerIdentity = __issuerIdentifierConverter.deserializeIdentifier(_tmp);
          if (_tmpIssuerIdentity == null) {
            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.Issuer>', but it was NULL.");
          }
          final IssuerIdentity _item_1 = new IssuerIdentity(_tmpIdentifier,_tmpIssuerIdentity);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Returns an empty list, since this DAO creates its two converters itself as fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
