/*
 * Maps Site objects to and from rows of site_table through the Room database it is given. Writes
 * go through one insertion adapter whose bind step turns each Site field into a SQL parameter.
 * Reads turn each column back into a field with the same converter instances, so values
 * round-trip. insertSites runs a batch inside one transaction, while observeSite returns a query
 * that Room re-runs whenever site_table changes. Each database call is wrapped in a Sentry span
 * that is finished in a finally block, so it closes even when the work throws.
 */
package org.bralaren.android.phr.data.dataprovider;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import io.sentry.SpanStatus;
import io.sentry.ISpan;
import io.sentry.Sentry;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.SiteIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SiteDao_Impl implements SiteDao {
  // Room database used for transactions, queries and the table-change tracking behind observeSite.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertSites call; it holds the INSERT
  // statement and the Site-to-parameter mapping.
  private final EntityInsertionAdapter<Site> __insertionAdapterOfSite;

  // Converts dates to and from longs and search metadata to and from JSON text; both the bind step
  // and the row readers use this one instance.
  private final Converters __converters = new Converters();

  private final SiteIdentifierConverter __siteIdentifierConverter = new SiteIdentifierConverter();

  private final DataProviderIdentifierConverter __dataProviderIdentifierConverter = new DataProviderIdentifierConverter();

  public SiteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room takes the SQL from createQuery and calls bind once per entity before running the
    // statement.
    this.__insertionAdapterOfSite = new EntityInsertionAdapter<Site>(__db) {
      @Override
      protected String createQuery() {
        // Placeholders 1 to 11 follow the column list, and bind() must fill them by the same
        // index. OR REPLACE means a row that clashes with a uniqueness constraint is replaced
        // instead of making the insert fail.
        return "INSERT OR REPLACE INTO `site_table` (`identifier`,`provider_ids`,`created_date`,`modified_date`,`logo_uri`,`thumbnail_logo_uri`,`top_line`,`middle_line`,`bottom_line`,`search_metadata`,`authentication_allowed`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Site value) {
        // Identifiers, provider lists, dates and search metadata go through converters first, and
        // a null converter result is stored as SQL NULL.
        final String _tmp = __siteIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1 = __dataProviderIdentifierConverter.serializeList(value.getProviderIds());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        final Long _tmp_2 = __converters.dateToLong(value.getCreatedDate());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        final Long _tmp_3 = __converters.dateToLong(value.getModifiedDate());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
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
        // Top line is the only text column bound with no null branch, so every stored Site must
        // have a non-null top line.
        stmt.bindString(7, value.getTopLine());
        if (value.getMiddleLine() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMiddleLine());
        }
        if (value.getBottomLine() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBottomLine());
        }
        final String _tmp_4 = __converters.stringListToString(value.getSearchMetadata());
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_4);
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0. Readers treat any
        // non-zero value as true.
        final int _tmp_5 = value.getAuthenticationAllowed() ? 1 : 0;
        stmt.bindLong(11, _tmp_5);
      }
    };
  }

  // These static accessors let the separate list-reading callable reach this instance's private
  // database and converters.
  static Converters getConverters(SiteDao_Impl dao) {
    return dao.__converters;
  }

  static DataProviderIdentifierConverter getDataProviderIdentifierConverter(SiteDao_Impl dao) {
    return dao.__dataProviderIdentifierConverter;
  }

  static RoomDatabase getDatabase(SiteDao_Impl dao) {
    return dao.__db;
  }

  static SiteIdentifierConverter getSiteIdentifierConverter(SiteDao_Impl dao) {
    return dao.__siteIdentifierConverter;
  }

  @Override
  public Object insertSites(final List<Site> sites, Continuation<? super Unit> $completion) {
    // The second argument asks Room to run the callable as a transaction on its write executor and
    // resume the caller through $completion when it is done.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Trace the statement as a child of the current Sentry span, if there is one
        ISpan _sentry_tracer = Sentry.getSpan();
        ISpan _sentry_span;
        if (_sentry_tracer != null) {
          _sentry_span = _sentry_tracer.startChild("db.sql.room","org.bralaren.android.phr.data.dataprovider.SiteDao");
        } else {
          _sentry_span = null;
        }
        // All sites in the list are written in one transaction. If any insert throws,
        // setTransactionSuccessful is skipped, and endTransaction in the finally block rolls back
        // the whole batch, so the batch is all-or-nothing.
        __db.beginTransaction();
        try {
          __insertionAdapterOfSite.insert(sites);
          __db.setTransactionSuccessful();
          if (_sentry_span != null) {
            // Span status is set only on the success path, but the span is finished in the finally
            // block either way.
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

  @Override
  public Flow<Site> observeSite(final Identifier<Site> identifier) {
    final String _sql = "SELECT * FROM site_table WHERE identifier = ? LIMIT 1";
    // One bind slot is reserved for the identifier parameter. The statement is kept for the life
    // of the returned flow and is not released after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The identifier goes through the same converter that bind() uses, so the text matches the
    // stored column. A null result binds NULL, and in SQL "identifier = NULL" matches no row, so
    // the flow emits null.
    final String _tmp = __siteIdentifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Not run in a transaction. Listing site_table makes Room re-run call() after every change to
    // that table, so each emission reflects the latest row.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"site_table"}, new Callable<Site>() {
      @Override
      public Site call() throws Exception {
        // Trace the query as a child of the current Sentry span, if there is one
        ISpan _sentry_tracer = Sentry.getSpan();
        ISpan _sentry_span;
        if (_sentry_tracer != null) {
          _sentry_span = _sentry_tracer.startChild("db.sql.room","org.bralaren.android.phr.data.dataprovider.SiteDao");
        } else {
          _sentry_span = null;
        }
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name rather than assumed from position, and a missing
          // column throws.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfProviderIds = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_ids");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_uri");
          final int _cursorIndexOfThumbnailLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_logo_uri");
          final int _cursorIndexOfTopLine = CursorUtil.getColumnIndexOrThrow(_cursor, "top_line");
          final int _cursorIndexOfMiddleLine = CursorUtil.getColumnIndexOrThrow(_cursor, "middle_line");
          final int _cursorIndexOfBottomLine = CursorUtil.getColumnIndexOrThrow(_cursor, "bottom_line");
          final int _cursorIndexOfSearchMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "search_metadata");
          final int _cursorIndexOfAuthenticationAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "authentication_allowed");
          final Site _result;
          // LIMIT 1 gives at most one row. If no row exists, the result is null instead of an
          // exception.
          if (_cursor.moveToFirst()) {
            final Identifier<Site> _tmpIdentifier;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            }
            // Identifier, provider ids, both dates and search metadata are non-nullable in Site.
            // If a converter yields null, the read fails with IllegalStateException instead of
            // building a partial Site.
            final Identifier<Site> _tmp_1 = __siteIdentifierConverter.deserializeIdentifier(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.Site>', but it was NULL.");
            } else {
              _tmpIdentifier = _tmp_1;
            }
            final List<Identifier<DataProvider>> _tmpProviderIds;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfProviderIds)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfProviderIds);
            }
            final List<Identifier<DataProvider>> _tmp_3 = __dataProviderIdentifierConverter.deserializeList(_tmp_2);
            if (_tmp_3 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.List<org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>>', but it was NULL.");
            } else {
              _tmpProviderIds = _tmp_3;
            }
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfCreatedDate);
            }
            final Date _tmpCreatedDate;
            final Date _tmp_5 = __converters.toDate(_tmp_4);
            if (_tmp_5 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpCreatedDate = _tmp_5;
            }
            final Long _tmp_6;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getLong(_cursorIndexOfModifiedDate);
            }
            final Date _tmpModifiedDate;
            final Date _tmp_7 = __converters.toDate(_tmp_6);
            if (_tmp_7 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpModifiedDate = _tmp_7;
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
            final String _tmpTopLine;
            // Read with no isNull check, matching the unconditional bind on insert.
            _tmpTopLine = _cursor.getString(_cursorIndexOfTopLine);
            final String _tmpMiddleLine;
            if (_cursor.isNull(_cursorIndexOfMiddleLine)) {
              _tmpMiddleLine = null;
            } else {
              _tmpMiddleLine = _cursor.getString(_cursorIndexOfMiddleLine);
            }
            final String _tmpBottomLine;
            if (_cursor.isNull(_cursorIndexOfBottomLine)) {
              _tmpBottomLine = null;
            } else {
              _tmpBottomLine = _cursor.getString(_cursorIndexOfBottomLine);
            }
            final List<String> _tmpSearchMetadata;
            final String _tmp_8;
            if (_cursor.isNull(_cursorIndexOfSearchMetadata)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getString(_cursorIndexOfSearchMetadata);
            }
            _tmpSearchMetadata = __converters.toListOfStrings(_tmp_8);
            if (_tmpSearchMetadata == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.List<java.lang.String>', but it was NULL.");
            }
            final boolean _tmpAuthenticationAllowed;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfAuthenticationAllowed);
            // For example, a stored 1 reads back as true and 0 as false.
            _tmpAuthenticationAllowed = _tmp_9 != 0;
            _result = new Site(_tmpIdentifier,_tmpProviderIds,_tmpCreatedDate,_tmpModifiedDate,_tmpLogoUri,_tmpThumbnailLogoUri,_tmpTopLine,_tmpMiddleLine,_tmpBottomLine,_tmpSearchMetadata,_tmpAuthenticationAllowed);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including the throws above, before the span
          // finishes.
          _cursor.close();
          if (_sentry_span != null) {
            _sentry_span.finish();
          }
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when this callable is garbage-collected, because Room keeps
        // re-running it on each table change.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    // Empty because all three converters are constructed inside this class, so no converter
    // instance has to be supplied from outside.
    return Collections.emptyList();
  }
}
