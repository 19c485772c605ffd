/*
 * Reads every row returned by a prepared site_table query and turns each row into a Site, using
 * the converters of an owning SiteDao_Impl. The static accessors of that class supply the database
 * and the converters, so both fields must be set before call() runs. Row mapping follows the same
 * rules as the single-site reader: required columns that convert to null throw, and nullable text
 * columns stay null. The query object is held until the callable is garbage-collected, which lets
 * the same statement run again.
 */
package org.bralaren.android.phr.data.dataprovider;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import io.sentry.ISpan;
import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;

class SiteDao_Impl$3 implements Callable<List<Site>> {
  /**
   * Owning DAO; its database runs the query and its converters decode the columns.
   */
  SiteDao_Impl dao;

  /**
   * Prepared statement, already bound, that this callable runs on each call.
   */
  RoomSQLiteQuery query;

  @Override
  public List<Site> call() throws Exception {
    // Trace the query as a child of the current Sentry span, if there is one
    ISpan _sentry_tracer = Sentry.getSpan();
    ISpan _sentry_span;
    if (_sentry_tracer != null) {
      _sentry_span = _sentry_tracer.startChild("db.sql.room","org.bralaren.android.phr.data.dataprovider.SiteDao");
    } else {
      _sentry_span = null;
    }
    // Like the single-site reader, this query runs without a transaction wrapper.
    final Cursor _cursor = DBUtil.query(SiteDao_Impl.getDatabase(dao), query, false, null);
    try {
      // Column positions are resolved once per call and then reused for every row.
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
      // Pre-sized to the row count. An empty result gives an empty list, never null.
      final List<Site> _result = new ArrayList<Site>(_cursor.getCount());
      // A new cursor starts before the first row, so moveToNext visits every row once in order.
      while (_cursor.moveToNext()) {
        final Site _item;
        final Identifier<Site> _tmpIdentifier;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfIdentifier)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfIdentifier);
        }
        // Any row whose identifier, provider list, dates or search metadata convert to null stops
        // the whole call with IllegalStateException, so no partial list is returned.
        final Identifier<Site> _tmp_1 = SiteDao_Impl.getSiteIdentifierConverter(dao).deserializeIdentifier(_tmp);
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
        final List<Identifier<DataProvider>> _tmp_3 = SiteDao_Impl.getDataProviderIdentifierConverter(dao).deserializeList(_tmp_2);
        if (_tmp_3 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.List<org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.dataprovider.DataProvider>>', but it was NULL.");
        } else {
          _tmpProviderIds = _tmp_3;
        }
        final Date _tmpCreatedDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfCreatedDate);
        }
        final Date _tmp_5 = SiteDao_Impl.getConverters(dao).toDate(_tmp_4);
        if (_tmp_5 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpCreatedDate = _tmp_5;
        }
        final Date _tmpModifiedDate;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfModifiedDate);
        }
        final Date _tmp_7 = SiteDao_Impl.getConverters(dao).toDate(_tmp_6);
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
        // Taken without an isNull check, as top_line is always bound as text on insert.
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
        // The JSON text from the insert side is turned back into the list of strings.
        _tmpSearchMetadata = SiteDao_Impl.getConverters(dao).toListOfStrings(_tmp_8);
        if (_tmpSearchMetadata == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.List<java.lang.String>', but it was NULL.");
        }
        final boolean _tmpAuthenticationAllowed;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfAuthenticationAllowed);
        // Any non-zero stored value counts as true, so 1 reads as true and 0 as false.
        _tmpAuthenticationAllowed = _tmp_9 != 0;
        _item = new Site(_tmpIdentifier,_tmpProviderIds,_tmpCreatedDate,_tmpModifiedDate,_tmpLogoUri,_tmpThumbnailLogoUri,_tmpTopLine,_tmpMiddleLine,_tmpBottomLine,_tmpSearchMetadata,_tmpAuthenticationAllowed);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the span finished even when a row fails to convert.
      _cursor.close();
      if (_sentry_span != null) {
        _sentry_span.finish();
      }
    }
  }

  @Override
  protected void finalize() {
    // The query is released here and not after each call, so it stays usable for repeated runs.
    query.release();
  }
}
