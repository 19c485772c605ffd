/*
 * Stores DataProvider records in data_provider_table and reads them back through a Room database.
 * Every write goes through one insertion adapter that binds 25 columns by position under INSERT OR
 * REPLACE. Every read looks up the same 25 columns by name and rebuilds a DataProvider through its
 * 25-argument constructor. Identifiers become text via DataProviderIdentifierConverter, dates and
 * certificate pin lists pass through Converters, and booleans are stored as 0 or 1. The suspending
 * finders and insertAll run once through CoroutinesRoom.execute, while the observe methods return
 * Flows that re-run their query whenever data_provider_table changes.
 */
package org.bralaren.android.phr.data.dataprovider;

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

import org.bralaren.android.common.supportserviceclients.appattestationservice.ProviderCertPin;
import org.bralaren.android.phr.data.DataProviderIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.databases.Converters;

/**
 * The suppression covers the whole class, so unchecked or deprecated calls added anywhere below
 * will not raise warnings either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DataProviderDao_Impl implements DataProviderDao {
  // Every method here uses this one database: the reads and the insert transaction run against it,
  // and the constructor builds the insertion adapter on it.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insertAll call. It is the only write path,
  // so the column list and bind order inside it decide how each DataProvider lands in the table.
  private final EntityInsertionAdapter<DataProvider> __insertionAdapterOfDataProvider;

  // One instance serves both directions: bind and the finders call serializeIdentifier, and every
  // read calls deserializeIdentifier. A lookup by identifier matches a row only when
  // serializeIdentifier produces exactly the text stored when that row was inserted.
  private final DataProviderIdentifierConverter __identifierConverter = new DataProviderIdentifierConverter();

  // Handles the non-string conversions in both directions: dateToLong and toDate for the four date
  // columns, and certPinsToString and toCertPins for the cert_pins column. Each write format must
  // stay readable by its matching read method, or stored rows will not read back as written.
  private final Converters __converters = new Converters();

  // The adapter captures the database passed in here, so a DAO instance stays tied to one database
  // for its whole life.
  public DataProviderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataProvider = new EntityInsertionAdapter<DataProvider>(__db) {
      // Supplies the SQL that the adapter compiles and then reuses for each entity it inserts.
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that clashes with an existing row on a unique or primary key
        // column replaces the old row instead of failing the insert. The column order here fixes
        // the placeholder positions that bind uses: name is the second column, so it binds at 2,
        // and visible is the fifteenth, so it binds at 15. Adding a column means adding it here,
        // adding a matching ?, and binding it at the next index.
        return "INSERT OR REPLACE INTO `data_provider_table` (`identifier`,`name`,`description`,`logoUri`,`client_id`,`base_uri`,`scope`,`provider_type`,`privacy_policy_uri`,`consent_message`,`disclaimer_title`,`disclaimer_text`,`created_date`,`modified_date`,`visible`,`authentication_allowed`,`deactivated`,`clear_data`,`invalidate_before_date`,`clear_data_before_date`,`enforce_cert_pinning`,`cert_pins`,`is_public_client`,`min_active_allowed_refresh_interval_seconds`,`min_passive_allowed_refresh_interval_seconds`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 25 placeholders for one DataProvider, and the adapter calls it once per entity.
      // Reference-typed fields are checked for null and bound as SQL NULL. Boolean and long fields
      // are bound directly because they cannot be null.
      @Override
      public void bind(SupportSQLiteStatement stmt, DataProvider value) {
        // The identifier is serialized first. If the converter returns null, the column gets SQL
        // NULL, so whether such a row can be inserted depends on the column's constraints in the
        // schema.
        final String _tmp = __identifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // Each nullable string below follows the same pattern: a null field is stored as SQL NULL
        // instead of being passed to bindString. The finders map SQL NULL back to null, so a null
        // value survives a round trip.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        if (value.getLogoUri() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLogoUri());
        }
        if (value.getClientId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getClientId());
        }
        if (value.getBaseURI() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBaseURI());
        }
        if (value.getScope() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getScope());
        }
        // The provider type is stored as the string from getProviderTypeString and handed back to
        // the constructor as that same string when read.
        if (value.getProviderTypeString() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getProviderTypeString());
        }
        if (value.getPrivacyPolicyUri() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPrivacyPolicyUri());
        }
        if (value.getConsentMessage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getConsentMessage());
        }
        if (value.getDisclaimerTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDisclaimerTitle());
        }
        if (value.getDisclaimerText() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDisclaimerText());
        }
        // Dates are converted to Long before binding. A null result from dateToLong becomes SQL
        // NULL, and reads pass a NULL column into toDate as a null Long.
        final Long _tmp_1 = __converters.dateToLong(value.getCreatedDate());
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_1);
        }
        // Uses the same conversion for the modification date; the finders turn this column back
        // with toDate, so both directions must agree on the Long format.
        final Long _tmp_2 = __converters.dateToLong(value.getModifiedDate());
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        // Booleans become integers: true binds 1 and false binds 0. Reads treat any non-zero value
        // as true, so a stored 1 reads back as true and 0 reads back as false.
        final int _tmp_3 = value.isVisible() ? 1 : 0;
        stmt.bindLong(15, _tmp_3);
        final int _tmp_4 = value.isAuthenticationAllowed() ? 1 : 0;
        stmt.bindLong(16, _tmp_4);
        final int _tmp_5 = value.isDeactivated() ? 1 : 0;
        stmt.bindLong(17, _tmp_5);
        final int _tmp_6 = value.isClearData() ? 1 : 0;
        stmt.bindLong(18, _tmp_6);
        // The two cut-off dates use the same Date-to-Long conversion as the created and modified
        // dates and may be stored as NULL.
        final Long _tmp_7 = __converters.dateToLong(value.getInvalidateBeforeDate());
        if (_tmp_7 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_7);
        }
        final Long _tmp_8 = __converters.dateToLong(value.getClearDataBeforeDate());
        if (_tmp_8 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_8);
        }
        // Bound as 1 or 0 like the other flags, independently of what the cert pin column holds.
        final int _tmp_9 = value.isEnforceCertPinning() ? 1 : 0;
        stmt.bindLong(21, _tmp_9);
        // The whole pin list is packed into one text column by certPinsToString. toCertPins must
        // be able to parse that text back, so the two methods together define the stored format.
        final String _tmp_10 = __converters.certPinsToString(value.getCertPins());
        if (_tmp_10 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_10);
        }
        // This is the sixth and last boolean column, bound the same way as the other flags.
        final int _tmp_11 = value.isPublicClient() ? 1 : 0;
        stmt.bindLong(23, _tmp_11);
        // The two refresh intervals are primitive longs, so they are bound with no null branch and
        // read back with getLong; for example, 3600 binds and reads back as 3600.
        stmt.bindLong(24, value.getMinActiveAllowedRefreshIntervalSeconds());
        stmt.bindLong(25, value.getMinPassiveAllowedRefreshIntervalSeconds());
      }
    };
  }

  // Suspending lookup of one provider. The identifier is bound before the query runs, the query
  // itself runs inside CoroutinesRoom.execute, and the result is null when no row matches.
  @Override
  public Object findByIdentifier(final Identifier<DataProvider> identifier,
      final Continuation<? super DataProvider> $completion) {
    // LIMIT 1 caps the result at one row, so even if several rows shared an identifier, only the
    // first row SQLite returns would be mapped.
    final String _sql = "SELECT * FROM data_provider_table WHERE identifier = ? LIMIT 1";
    // The statement is acquired with room for one argument, matching the single ? in the SQL; the
    // finally block inside the callable releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // If serializeIdentifier returns null, the argument is bound as NULL. In SQL, identifier =
    // NULL is never true, so no row comes back and the method yields null rather than matching
    // rows whose identifier is NULL.
    final String _tmp = __identifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The false flag passed to execute means this read is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<DataProvider>() {
      // The callable either reads every column of the first row into a new DataProvider or returns
      // null; it never returns a partly filled object.
      @Override
      public DataProvider call() throws Exception {
        // Passing false asks DBUtil.query not to copy the cursor, and null supplies no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read.
          // getColumnIndexOrThrow throws if a name is absent, so renaming a column in the schema
          // without updating these strings makes the read fail instead of reading the wrong
          // column.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
          final int _cursorIndexOfBaseURI = CursorUtil.getColumnIndexOrThrow(_cursor, "base_uri");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final int _cursorIndexOfProviderTypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_type");
          final int _cursorIndexOfPrivacyPolicyUri = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_uri");
          final int _cursorIndexOfConsentMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "consent_message");
          final int _cursorIndexOfDisclaimerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "disclaimer_title");
          final int _cursorIndexOfDisclaimerText = CursorUtil.getColumnIndexOrThrow(_cursor, "disclaimer_text");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
          final int _cursorIndexOfAuthenticationAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "authentication_allowed");
          final int _cursorIndexOfDeactivated = CursorUtil.getColumnIndexOrThrow(_cursor, "deactivated");
          final int _cursorIndexOfClearData = CursorUtil.getColumnIndexOrThrow(_cursor, "clear_data");
          final int _cursorIndexOfInvalidateBeforeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidate_before_date");
          final int _cursorIndexOfClearDataBeforeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "clear_data_before_date");
          final int _cursorIndexOfEnforceCertPinning = CursorUtil.getColumnIndexOrThrow(_cursor, "enforce_cert_pinning");
          final int _cursorIndexOfCertPins = CursorUtil.getColumnIndexOrThrow(_cursor, "cert_pins");
          final int _cursorIndexOfIsPublicClient = CursorUtil.getColumnIndexOrThrow(_cursor, "is_public_client");
          final int _cursorIndexOfMinActiveAllowedRefreshIntervalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "min_active_allowed_refresh_interval_seconds");
          final int _cursorIndexOfMinPassiveAllowedRefreshIntervalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "min_passive_allowed_refresh_interval_seconds");
          final DataProvider _result;
          // moveToFirst returns false for an empty result, which is how a missing identifier
          // becomes a null return.
          if (_cursor.moveToFirst()) {
            final Identifier<DataProvider> _tmpIdentifier;
            final String _tmp_1;
            // Nullable text columns are checked with isNull before getString, so SQL NULL becomes
            // a Java null explicitly.
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            // The identifier text, or null for a NULL column, goes to deserializeIdentifier; that
            // converter decides what a null input produces.
            _tmpIdentifier = __identifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpLogoUri;
            if (_cursor.isNull(_cursorIndexOfLogoUri)) {
              _tmpLogoUri = null;
            } else {
              _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
            }
            final String _tmpClientId;
            if (_cursor.isNull(_cursorIndexOfClientId)) {
              _tmpClientId = null;
            } else {
              _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
            }
            final String _tmpBaseURI;
            if (_cursor.isNull(_cursorIndexOfBaseURI)) {
              _tmpBaseURI = null;
            } else {
              _tmpBaseURI = _cursor.getString(_cursorIndexOfBaseURI);
            }
            final String _tmpScope;
            if (_cursor.isNull(_cursorIndexOfScope)) {
              _tmpScope = null;
            } else {
              _tmpScope = _cursor.getString(_cursorIndexOfScope);
            }
            final String _tmpProviderTypeString;
            if (_cursor.isNull(_cursorIndexOfProviderTypeString)) {
              _tmpProviderTypeString = null;
            } else {
              _tmpProviderTypeString = _cursor.getString(_cursorIndexOfProviderTypeString);
            }
            final String _tmpPrivacyPolicyUri;
            if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUri)) {
              _tmpPrivacyPolicyUri = null;
            } else {
              _tmpPrivacyPolicyUri = _cursor.getString(_cursorIndexOfPrivacyPolicyUri);
            }
            final String _tmpConsentMessage;
            if (_cursor.isNull(_cursorIndexOfConsentMessage)) {
              _tmpConsentMessage = null;
            } else {
              _tmpConsentMessage = _cursor.getString(_cursorIndexOfConsentMessage);
            }
            final String _tmpDisclaimerTitle;
            if (_cursor.isNull(_cursorIndexOfDisclaimerTitle)) {
              _tmpDisclaimerTitle = null;
            } else {
              _tmpDisclaimerTitle = _cursor.getString(_cursorIndexOfDisclaimerTitle);
            }
            final String _tmpDisclaimerText;
            if (_cursor.isNull(_cursorIndexOfDisclaimerText)) {
              _tmpDisclaimerText = null;
            } else {
              _tmpDisclaimerText = _cursor.getString(_cursorIndexOfDisclaimerText);
            }
            // Date columns are read into a boxed Long so that a NULL column reaches toDate as null
            // and stays distinct from a stored 0.
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
            }
            final Date _tmpCreatedDate;
            _tmpCreatedDate = __converters.toDate(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfModifiedDate);
            }
            final Date _tmpModifiedDate;
            _tmpModifiedDate = __converters.toDate(_tmp_3);
            // Flags are read with getInt and compared against zero, so 1 gives true and 0 gives
            // false; these columns get no isNull check.
            final boolean _tmpVisible;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfVisible);
            _tmpVisible = _tmp_4 != 0;
            final boolean _tmpAuthenticationAllowed;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAuthenticationAllowed);
            _tmpAuthenticationAllowed = _tmp_5 != 0;
            final boolean _tmpDeactivated;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfDeactivated);
            _tmpDeactivated = _tmp_6 != 0;
            final boolean _tmpClearData;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfClearData);
            _tmpClearData = _tmp_7 != 0;
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfInvalidateBeforeDate)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfInvalidateBeforeDate);
            }
            final Date _tmpInvalidateBeforeDate;
            _tmpInvalidateBeforeDate = __converters.toDate(_tmp_8);
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfClearDataBeforeDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfClearDataBeforeDate);
            }
            final Date _tmpClearDataBeforeDate;
            _tmpClearDataBeforeDate = __converters.toDate(_tmp_9);
            final boolean _tmpEnforceCertPinning;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfEnforceCertPinning);
            _tmpEnforceCertPinning = _tmp_10 != 0;
            // The cert pin text, or null for a NULL column, is parsed back into a list by
            // toCertPins, which mirrors certPinsToString on insert.
            final List<ProviderCertPin> _tmpCertPins;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfCertPins)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfCertPins);
            }
            _tmpCertPins = __converters.toCertPins(_tmp_11);
            final boolean _tmpIsPublicClient;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfIsPublicClient);
            _tmpIsPublicClient = _tmp_12 != 0;
            // The refresh intervals are read straight into primitive longs with no isNull check,
            // matching how bind always writes them.
            final long _tmpMinActiveAllowedRefreshIntervalSeconds;
            _tmpMinActiveAllowedRefreshIntervalSeconds = _cursor.getLong(_cursorIndexOfMinActiveAllowedRefreshIntervalSeconds);
            final long _tmpMinPassiveAllowedRefreshIntervalSeconds;
            _tmpMinPassiveAllowedRefreshIntervalSeconds = _cursor.getLong(_cursorIndexOfMinPassiveAllowedRefreshIntervalSeconds);
            // The constructor takes its arguments by position, so this order must match the
            // DataProvider constructor exactly. Swapping two arguments of the same type, such as
            // name and description, would still compile but would mix up the fields.
            _result = new DataProvider(_tmpIdentifier,_tmpName,_tmpDescription,_tmpLogoUri,_tmpClientId,_tmpBaseURI,_tmpScope,_tmpProviderTypeString,_tmpPrivacyPolicyUri,_tmpConsentMessage,_tmpDisclaimerTitle,_tmpDisclaimerText,_tmpCreatedDate,_tmpModifiedDate,_tmpVisible,_tmpAuthenticationAllowed,_tmpDeactivated,_tmpClearData,_tmpInvalidateBeforeDate,_tmpClearDataBeforeDate,_tmpEnforceCertPinning,_tmpCertPins,_tmpIsPublicClient,_tmpMinActiveAllowedRefreshIntervalSeconds,_tmpMinPassiveAllowedRefreshIntervalSeconds);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Suspending read of every provider, in created_date order. It returns an empty list, not null,
  // when the table has no rows.
  @Override
  public Object findAll(final Continuation<? super List<DataProvider>> $completion) {
    // In SQLite ascending order, NULL sorts before every other value, so rows with no created date
    // come first; rows with equal dates have no guaranteed order relative to each other.
    final String _sql = "SELECT * FROM data_provider_table ORDER BY created_date ASC";
    // Zero arguments, because this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // As in findByIdentifier, the false flag keeps this read outside a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<DataProvider>>() {
      // Maps rows in cursor order, so the returned list follows the ORDER BY exactly.
      @Override
      public List<DataProvider> call() throws Exception {
        // Same query call as the single-row finder: no cursor copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are resolved once for the whole result, then reused for every row in the loop.
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
          final int _cursorIndexOfBaseURI = CursorUtil.getColumnIndexOrThrow(_cursor, "base_uri");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final int _cursorIndexOfProviderTypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_type");
          final int _cursorIndexOfPrivacyPolicyUri = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_uri");
          final int _cursorIndexOfConsentMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "consent_message");
          final int _cursorIndexOfDisclaimerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "disclaimer_title");
          final int _cursorIndexOfDisclaimerText = CursorUtil.getColumnIndexOrThrow(_cursor, "disclaimer_text");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
          final int _cursorIndexOfAuthenticationAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "authentication_allowed");
          final int _cursorIndexOfDeactivated = CursorUtil.getColumnIndexOrThrow(_cursor, "deactivated");
          final int _cursorIndexOfClearData = CursorUtil.getColumnIndexOrThrow(_cursor, "clear_data");
          final int _cursorIndexOfInvalidateBeforeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidate_before_date");
          final int _cursorIndexOfClearDataBeforeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "clear_data_before_date");
          final int _cursorIndexOfEnforceCertPinning = CursorUtil.getColumnIndexOrThrow(_cursor, "enforce_cert_pinning");
          final int _cursorIndexOfCertPins = CursorUtil.getColumnIndexOrThrow(_cursor, "cert_pins");
          final int _cursorIndexOfIsPublicClient = CursorUtil.getColumnIndexOrThrow(_cursor, "is_public_client");
          final int _cursorIndexOfMinActiveAllowedRefreshIntervalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "min_active_allowed_refresh_interval_seconds");
          final int _cursorIndexOfMinPassiveAllowedRefreshIntervalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "min_passive_allowed_refresh_interval_seconds");
          // The list is sized from the cursor's row count; for example, 3 rows gives a capacity of
          // 3, so appending every row needs no regrowth.
          final List<DataProvider> _result = new ArrayList<DataProvider>(_cursor.getCount());
          // A new cursor sits before the first row, so moveToNext visits every row starting from
          // the first. With zero rows the loop body never runs, and the empty list is returned.
          while (_cursor.moveToNext()) {
            final DataProvider _item;
            final Identifier<DataProvider> _tmpIdentifier;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            }
            // Here _tmp holds the identifier text, since this method has no bound argument using
            // that name; the mapping is otherwise the same as in findByIdentifier.
            _tmpIdentifier = __identifierConverter.deserializeIdentifier(_tmp);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpLogoUri;
            if (_cursor.isNull(_cursorIndexOfLogoUri)) {
              _tmpLogoUri = null;
            } else {
              _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
            }
            final String _tmpClientId;
            if (_cursor.isNull(_cursorIndexOfClientId)) {
              _tmpClientId = null;
            } else {
              _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
            }
            final String _tmpBaseURI;
            if (_cursor.isNull(_cursorIndexOfBaseURI)) {
              _tmpBaseURI = null;
            } else {
              _tmpBaseURI = _cursor.getString(_cursorIndexOfBaseURI);
            }
            final String _tmpScope;
            if (_cursor.isNull(_cursorIndexOfScope)) {
              _tmpScope = null;
            } else {
              _tmpScope = _cursor.getString(_cursorIndexOfScope);
            }
            final String _tmpProviderTypeString;
            if (_cursor.isNull(_cursorIndexOfProviderTypeString)) {
              _tmpProviderTypeString = null;
            } else {
              _tmpProviderTypeString = _cursor.getString(_cursorIndexOfProviderTypeString);
            }
            final String _tmpPrivacyPolicyUri;
            if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUri)) {
              _tmpPrivacyPolicyUri = null;
            } else {
              _tmpPrivacyPolicyUri = _cursor.getString(_cursorIndexOfPrivacyPolicyUri);
            }
            final String _tmpConsentMessage;
            if (_cursor.isNull(_cursorIndexOfConsentMessage)) {
              _tmpConsentMessage = null;
            } else {
              _tmpConsentMessage = _cursor.getString(_cursorIndexOfConsentMessage);
            }
            final String _tmpDisclaimerTitle;
            if (_cursor.isNull(_cursorIndexOfDisclaimerTitle)) {
              _tmpDisclaimerTitle = null;
            } else {
              _tmpDisclaimerTitle = _cursor.getString(_cursorIndexOfDisclaimerTitle);
            }
            final String _tmpDisclaimerText;
            if (_cursor.isNull(_cursorIndexOfDisclaimerText)) {
              _tmpDisclaimerText = null;
            } else {
              _tmpDisclaimerText = _cursor.getString(_cursorIndexOfDisclaimerText);
            }
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedDate);
            }
            final Date _tmpCreatedDate;
            _tmpCreatedDate = __converters.toDate(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfModifiedDate);
            }
            final Date _tmpModifiedDate;
            _tmpModifiedDate = __converters.toDate(_tmp_2);
            final boolean _tmpVisible;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
            _tmpVisible = _tmp_3 != 0;
            final boolean _tmpAuthenticationAllowed;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAuthenticationAllowed);
            _tmpAuthenticationAllowed = _tmp_4 != 0;
            final boolean _tmpDeactivated;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfDeactivated);
            _tmpDeactivated = _tmp_5 != 0;
            final boolean _tmpClearData;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfClearData);
            _tmpClearData = _tmp_6 != 0;
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfInvalidateBeforeDate)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfInvalidateBeforeDate);
            }
            final Date _tmpInvalidateBeforeDate;
            _tmpInvalidateBeforeDate = __converters.toDate(_tmp_7);
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfClearDataBeforeDate)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfClearDataBeforeDate);
            }
            final Date _tmpClearDataBeforeDate;
            _tmpClearDataBeforeDate = __converters.toDate(_tmp_8);
            final boolean _tmpEnforceCertPinning;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfEnforceCertPinning);
            _tmpEnforceCertPinning = _tmp_9 != 0;
            final List<ProviderCertPin> _tmpCertPins;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCertPins)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCertPins);
            }
            _tmpCertPins = __converters.toCertPins(_tmp_10);
            final boolean _tmpIsPublicClient;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsPublicClient);
            _tmpIsPublicClient = _tmp_11 != 0;
            final long _tmpMinActiveAllowedRefreshIntervalSeconds;
            _tmpMinActiveAllowedRefreshIntervalSeconds = _cursor.getLong(_cursorIndexOfMinActiveAllowedRefreshIntervalSeconds);
            final long _tmpMinPassiveAllowedRefreshIntervalSeconds;
            _tmpMinPassiveAllowedRefreshIntervalSeconds = _cursor.getLong(_cursorIndexOfMinPassiveAllowedRefreshIntervalSeconds);
            // Each row produces its own DataProvider, built with the same positional argument
            // order as the single-row finders.
            _item = new DataProvider(_tmpIdentifier,_tmpName,_tmpDescription,_tmpLogoUri,_tmpClientId,_tmpBaseURI,_tmpScope,_tmpProviderTypeString,_tmpPrivacyPolicyUri,_tmpConsentMessage,_tmpDisclaimerTitle,_tmpDisclaimerText,_tmpCreatedDate,_tmpModifiedDate,_tmpVisible,_tmpAuthenticationAllowed,_tmpDeactivated,_tmpClearData,_tmpInvalidateBeforeDate,_tmpClearDataBeforeDate,_tmpEnforceCertPinning,_tmpCertPins,_tmpIsPublicClient,_tmpMinActiveAllowedRefreshIntervalSeconds,_tmpMinPassiveAllowedRefreshIntervalSeconds);
            // Rows are appended in cursor order, so index 0 holds the provider with the earliest
            // created_date, or one with a NULL created_date if any exist.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both the cursor and the statement are released after this single run, and a later
          // findAll call acquires its own statement.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Suspending bulk write. Every provider in the list is inserted with INSERT OR REPLACE inside
  // one transaction, so either all of them are written or, if any insert throws, none are.
  @Override
  public Object insertAll(final List<DataProvider> providers,
      final Continuation<? super Unit> $completion) {
    // The true flag tells CoroutinesRoom.execute that this work writes inside a transaction; the
    // explicit begin and end calls below open and close that transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction is opened before any insert so that the whole list commits or rolls back
        // as one unit.
        __db.beginTransaction();
        try {
          // Inserts the providers one after another through the shared adapter. When two entries
          // clash on a unique key, the later one replaces the earlier because each insert uses OR
          // REPLACE. An empty list inserts nothing and the transaction commits with no change.
          __insertionAdapterOfDataProvider.insert(providers);
          // Marking success must come after the inserts and before endTransaction. If an insert
          // throws, this line is skipped and endTransaction rolls every row back.
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the value a Kotlin caller of this suspending function receives, since
          // the function has no result.
          return Unit.INSTANCE;
        } finally {
          // Ends the transaction on every path, committing only when setTransactionSuccessful has
          // run.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns a Flow instead of suspending. The identifier is serialized and bound once, at call
  // time, so the Flow watches that same identifier for its whole life. It emits the matching
  // provider, or null when no row matches, and emits again after data_provider_table changes.
  @Override
  public Flow<DataProvider> observeByIdentifier(final Identifier<DataProvider> identifier) {
    // Uses the same SQL as findByIdentifier, so both return the same row for the same identifier.
    final String _sql = "SELECT * FROM data_provider_table WHERE identifier = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null serialization is bound as NULL, which matches no row, so such a Flow only ever emits
    // null.
    final String _tmp = __identifierConverter.serializeIdentifier(identifier);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The table name array tells Room which table's changes should re-run the callable; writes to
    // other tables do not trigger a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"data_provider_table"}, new Callable<DataProvider>() {
      // Called when the Flow starts and again after each change to data_provider_table, reading
      // through the same bound statement every time.
      @Override
      public DataProvider call() throws Exception {
        // Each run opens a new cursor on the shared statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
          final int _cursorIndexOfBaseURI = CursorUtil.getColumnIndexOrThrow(_cursor, "base_uri");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final int _cursorIndexOfProviderTypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_type");
          final int _cursorIndexOfPrivacyPolicyUri = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_uri");
          final int _cursorIndexOfConsentMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "consent_message");
          final int _cursorIndexOfDisclaimerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "disclaimer_title");
          final int _cursorIndexOfDisclaimerText = CursorUtil.getColumnIndexOrThrow(_cursor, "disclaimer_text");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
          final int _cursorIndexOfAuthenticationAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "authentication_allowed");
          final int _cursorIndexOfDeactivated = CursorUtil.getColumnIndexOrThrow(_cursor, "deactivated");
          final int _cursorIndexOfClearData = CursorUtil.getColumnIndexOrThrow(_cursor, "clear_data");
          final int _cursorIndexOfInvalidateBeforeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidate_before_date");
          final int _cursorIndexOfClearDataBeforeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "clear_data_before_date");
          final int _cursorIndexOfEnforceCertPinning = CursorUtil.getColumnIndexOrThrow(_cursor, "enforce_cert_pinning");
          final int _cursorIndexOfCertPins = CursorUtil.getColumnIndexOrThrow(_cursor, "cert_pins");
          final int _cursorIndexOfIsPublicClient = CursorUtil.getColumnIndexOrThrow(_cursor, "is_public_client");
          final int _cursorIndexOfMinActiveAllowedRefreshIntervalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "min_active_allowed_refresh_interval_seconds");
          final int _cursorIndexOfMinPassiveAllowedRefreshIntervalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "min_passive_allowed_refresh_interval_seconds");
          final DataProvider _result;
          // As in findByIdentifier, an empty result yields null, so the Flow emits null while the
          // watched provider is absent or after it is removed.
          if (_cursor.moveToFirst()) {
            final Identifier<DataProvider> _tmpIdentifier;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __identifierConverter.deserializeIdentifier(_tmp_1);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpLogoUri;
            if (_cursor.isNull(_cursorIndexOfLogoUri)) {
              _tmpLogoUri = null;
            } else {
              _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
            }
            final String _tmpClientId;
            if (_cursor.isNull(_cursorIndexOfClientId)) {
              _tmpClientId = null;
            } else {
              _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
            }
            final String _tmpBaseURI;
            if (_cursor.isNull(_cursorIndexOfBaseURI)) {
              _tmpBaseURI = null;
            } else {
              _tmpBaseURI = _cursor.getString(_cursorIndexOfBaseURI);
            }
            final String _tmpScope;
            if (_cursor.isNull(_cursorIndexOfScope)) {
              _tmpScope = null;
            } else {
              _tmpScope = _cursor.getString(_cursorIndexOfScope);
            }
            final String _tmpProviderTypeString;
            if (_cursor.isNull(_cursorIndexOfProviderTypeString)) {
              _tmpProviderTypeString = null;
            } else {
              _tmpProviderTypeString = _cursor.getString(_cursorIndexOfProviderTypeString);
            }
            final String _tmpPrivacyPolicyUri;
            if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUri)) {
              _tmpPrivacyPolicyUri = null;
            } else {
              _tmpPrivacyPolicyUri = _cursor.getString(_cursorIndexOfPrivacyPolicyUri);
            }
            final String _tmpConsentMessage;
            if (_cursor.isNull(_cursorIndexOfConsentMessage)) {
              _tmpConsentMessage = null;
            } else {
              _tmpConsentMessage = _cursor.getString(_cursorIndexOfConsentMessage);
            }
            final String _tmpDisclaimerTitle;
            if (_cursor.isNull(_cursorIndexOfDisclaimerTitle)) {
              _tmpDisclaimerTitle = null;
            } else {
              _tmpDisclaimerTitle = _cursor.getString(_cursorIndexOfDisclaimerTitle);
            }
            final String _tmpDisclaimerText;
            if (_cursor.isNull(_cursorIndexOfDisclaimerText)) {
              _tmpDisclaimerText = null;
            } else {
              _tmpDisclaimerText = _cursor.getString(_cursorIndexOfDisclaimerText);
            }
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedDate);
            }
            final Date _tmpCreatedDate;
            _tmpCreatedDate = __converters.toDate(_tmp_2);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfModifiedDate);
            }
            final Date _tmpModifiedDate;
            _tmpModifiedDate = __converters.toDate(_tmp_3);
            final boolean _tmpVisible;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfVisible);
            _tmpVisible = _tmp_4 != 0;
            final boolean _tmpAuthenticationAllowed;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAuthenticationAllowed);
            _tmpAuthenticationAllowed = _tmp_5 != 0;
            final boolean _tmpDeactivated;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfDeactivated);
            _tmpDeactivated = _tmp_6 != 0;
            final boolean _tmpClearData;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfClearData);
            _tmpClearData = _tmp_7 != 0;
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfInvalidateBeforeDate)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfInvalidateBeforeDate);
            }
            final Date _tmpInvalidateBeforeDate;
            _tmpInvalidateBeforeDate = __converters.toDate(_tmp_8);
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfClearDataBeforeDate)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfClearDataBeforeDate);
            }
            final Date _tmpClearDataBeforeDate;
            _tmpClearDataBeforeDate = __converters.toDate(_tmp_9);
            final boolean _tmpEnforceCertPinning;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfEnforceCertPinning);
            _tmpEnforceCertPinning = _tmp_10 != 0;
            final List<ProviderCertPin> _tmpCertPins;
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfCertPins)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfCertPins);
            }
            _tmpCertPins = __converters.toCertPins(_tmp_11);
            final boolean _tmpIsPublicClient;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfIsPublicClient);
            _tmpIsPublicClient = _tmp_12 != 0;
            final long _tmpMinActiveAllowedRefreshIntervalSeconds;
            _tmpMinActiveAllowedRefreshIntervalSeconds = _cursor.getLong(_cursorIndexOfMinActiveAllowedRefreshIntervalSeconds);
            final long _tmpMinPassiveAllowedRefreshIntervalSeconds;
            _tmpMinPassiveAllowedRefreshIntervalSeconds = _cursor.getLong(_cursorIndexOfMinPassiveAllowedRefreshIntervalSeconds);
            // Each run builds a new DataProvider, so collectors receive a new object after every
            // table change rather than an updated old one.
            _result = new DataProvider(_tmpIdentifier,_tmpName,_tmpDescription,_tmpLogoUri,_tmpClientId,_tmpBaseURI,_tmpScope,_tmpProviderTypeString,_tmpPrivacyPolicyUri,_tmpConsentMessage,_tmpDisclaimerTitle,_tmpDisclaimerText,_tmpCreatedDate,_tmpModifiedDate,_tmpVisible,_tmpAuthenticationAllowed,_tmpDeactivated,_tmpClearData,_tmpInvalidateBeforeDate,_tmpClearDataBeforeDate,_tmpEnforceCertPinning,_tmpCertPins,_tmpIsPublicClient,_tmpMinActiveAllowedRefreshIntervalSeconds,_tmpMinPassiveAllowedRefreshIntervalSeconds);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement keeps its bound identifier for
          // the next run.
          _cursor.close();
        }
      }

      // The flow re-runs the query on every table change, so the statement is only released here
      @Override
      protected void finalize() {
        // finalize runs only when the garbage collector reclaims this callable, so the moment the
        // statement returns to the pool is not tied to when collection of the Flow stops.
        _statement.release();
      }
    });
  }

  // A Flow over the whole table in created_date order. It emits the complete list when collected
  // and a freshly read complete list after each change to data_provider_table, including an empty
  // list when the table is empty.
  @Override
  public Flow<List<DataProvider>> observeAll() {
    // The NULL-first ordering of created_date described for findAll applies here as well.
    final String _sql = "SELECT * FROM data_provider_table ORDER BY created_date ASC";
    // Acquired once and shared by every re-run of the callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Registered on data_provider_table only, so the list is re-read whenever that table changes.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"data_provider_table"}, new Callable<List<DataProvider>>() {
      // Each run reads every row again and builds a new list, so lists emitted earlier are left as
      // they were.
      @Override
      public List<DataProvider> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLogoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUri");
          final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
          final int _cursorIndexOfBaseURI = CursorUtil.getColumnIndexOrThrow(_cursor, "base_uri");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final int _cursorIndexOfProviderTypeString = CursorUtil.getColumnIndexOrThrow(_cursor, "provider_type");
          final int _cursorIndexOfPrivacyPolicyUri = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_uri");
          final int _cursorIndexOfConsentMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "consent_message");
          final int _cursorIndexOfDisclaimerTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "disclaimer_title");
          final int _cursorIndexOfDisclaimerText = CursorUtil.getColumnIndexOrThrow(_cursor, "disclaimer_text");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
          final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
          final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
          final int _cursorIndexOfAuthenticationAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "authentication_allowed");
          final int _cursorIndexOfDeactivated = CursorUtil.getColumnIndexOrThrow(_cursor, "deactivated");
          final int _cursorIndexOfClearData = CursorUtil.getColumnIndexOrThrow(_cursor, "clear_data");
          final int _cursorIndexOfInvalidateBeforeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidate_before_date");
          final int _cursorIndexOfClearDataBeforeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "clear_data_before_date");
          final int _cursorIndexOfEnforceCertPinning = CursorUtil.getColumnIndexOrThrow(_cursor, "enforce_cert_pinning");
          final int _cursorIndexOfCertPins = CursorUtil.getColumnIndexOrThrow(_cursor, "cert_pins");
          final int _cursorIndexOfIsPublicClient = CursorUtil.getColumnIndexOrThrow(_cursor, "is_public_client");
          final int _cursorIndexOfMinActiveAllowedRefreshIntervalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "min_active_allowed_refresh_interval_seconds");
          final int _cursorIndexOfMinPassiveAllowedRefreshIntervalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "min_passive_allowed_refresh_interval_seconds");
          // Sized from the current row count on each run, so the capacity tracks the table as rows
          // are added or removed.
          final List<DataProvider> _result = new ArrayList<DataProvider>(_cursor.getCount());
          // With no rows the loop does not run, and an empty list is emitted.
          while (_cursor.moveToNext()) {
            final DataProvider _item;
            final Identifier<DataProvider> _tmpIdentifier;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfIdentifier);
            }
            _tmpIdentifier = __identifierConverter.deserializeIdentifier(_tmp);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpLogoUri;
            if (_cursor.isNull(_cursorIndexOfLogoUri)) {
              _tmpLogoUri = null;
            } else {
              _tmpLogoUri = _cursor.getString(_cursorIndexOfLogoUri);
            }
            final String _tmpClientId;
            if (_cursor.isNull(_cursorIndexOfClientId)) {
              _tmpClientId = null;
            } else {
              _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
            }
            final String _tmpBaseURI;
            if (_cursor.isNull(_cursorIndexOfBaseURI)) {
              _tmpBaseURI = null;
            } else {
              _tmpBaseURI = _cursor.getString(_cursorIndexOfBaseURI);
            }
            final String _tmpScope;
            if (_cursor.isNull(_cursorIndexOfScope)) {
              _tmpScope = null;
            } else {
              _tmpScope = _cursor.getString(_cursorIndexOfScope);
            }
            final String _tmpProviderTypeString;
            if (_cursor.isNull(_cursorIndexOfProviderTypeString)) {
              _tmpProviderTypeString = null;
            } else {
              _tmpProviderTypeString = _cursor.getString(_cursorIndexOfProviderTypeString);
            }
            final String _tmpPrivacyPolicyUri;
            if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUri)) {
              _tmpPrivacyPolicyUri = null;
            } else {
              _tmpPrivacyPolicyUri = _cursor.getString(_cursorIndexOfPrivacyPolicyUri);
            }
            final String _tmpConsentMessage;
            if (_cursor.isNull(_cursorIndexOfConsentMessage)) {
              _tmpConsentMessage = null;
            } else {
              _tmpConsentMessage = _cursor.getString(_cursorIndexOfConsentMessage);
            }
            final String _tmpDisclaimerTitle;
            if (_cursor.isNull(_cursorIndexOfDisclaimerTitle)) {
              _tmpDisclaimerTitle = null;
            } else {
              _tmpDisclaimerTitle = _cursor.getString(_cursorIndexOfDisclaimerTitle);
            }
            final String _tmpDisclaimerText;
            if (_cursor.isNull(_cursorIndexOfDisclaimerText)) {
              _tmpDisclaimerText = null;
            } else {
              _tmpDisclaimerText = _cursor.getString(_cursorIndexOfDisclaimerText);
            }
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedDate);
            }
            final Date _tmpCreatedDate;
            _tmpCreatedDate = __converters.toDate(_tmp_1);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfModifiedDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfModifiedDate);
            }
            final Date _tmpModifiedDate;
            _tmpModifiedDate = __converters.toDate(_tmp_2);
            final boolean _tmpVisible;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfVisible);
            _tmpVisible = _tmp_3 != 0;
            final boolean _tmpAuthenticationAllowed;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAuthenticationAllowed);
            _tmpAuthenticationAllowed = _tmp_4 != 0;
            final boolean _tmpDeactivated;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfDeactivated);
            _tmpDeactivated = _tmp_5 != 0;
            final boolean _tmpClearData;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfClearData);
            _tmpClearData = _tmp_6 != 0;
            final Long _tmp_7;
            if (_cursor.isNull(_cursorIndexOfInvalidateBeforeDate)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getLong(_cursorIndexOfInvalidateBeforeDate);
            }
            final Date _tmpInvalidateBeforeDate;
            _tmpInvalidateBeforeDate = __converters.toDate(_tmp_7);
            final Long _tmp_8;
            if (_cursor.isNull(_cursorIndexOfClearDataBeforeDate)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getLong(_cursorIndexOfClearDataBeforeDate);
            }
            final Date _tmpClearDataBeforeDate;
            _tmpClearDataBeforeDate = __converters.toDate(_tmp_8);
            final boolean _tmpEnforceCertPinning;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfEnforceCertPinning);
            _tmpEnforceCertPinning = _tmp_9 != 0;
            final List<ProviderCertPin> _tmpCertPins;
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCertPins)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCertPins);
            }
            _tmpCertPins = __converters.toCertPins(_tmp_10);
            final boolean _tmpIsPublicClient;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIsPublicClient);
            _tmpIsPublicClient = _tmp_11 != 0;
            final long _tmpMinActiveAllowedRefreshIntervalSeconds;
            _tmpMinActiveAllowedRefreshIntervalSeconds = _cursor.getLong(_cursorIndexOfMinActiveAllowedRefreshIntervalSeconds);
            final long _tmpMinPassiveAllowedRefreshIntervalSeconds;
            _tmpMinPassiveAllowedRefreshIntervalSeconds = _cursor.getLong(_cursorIndexOfMinPassiveAllowedRefreshIntervalSeconds);
            // Each row is mapped with the same positional constructor order used by every other
            // reader in this class.
            _item = new DataProvider(_tmpIdentifier,_tmpName,_tmpDescription,_tmpLogoUri,_tmpClientId,_tmpBaseURI,_tmpScope,_tmpProviderTypeString,_tmpPrivacyPolicyUri,_tmpConsentMessage,_tmpDisclaimerTitle,_tmpDisclaimerText,_tmpCreatedDate,_tmpModifiedDate,_tmpVisible,_tmpAuthenticationAllowed,_tmpDeactivated,_tmpClearData,_tmpInvalidateBeforeDate,_tmpClearDataBeforeDate,_tmpEnforceCertPinning,_tmpCertPins,_tmpIsPublicClient,_tmpMinActiveAllowedRefreshIntervalSeconds,_tmpMinPassiveAllowedRefreshIntervalSeconds);
            // Appended in cursor order, so each emitted list keeps the created_date ordering.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run while the statement remains for later runs.
          _cursor.close();
        }
      }

      // The flow re-runs the query on every table change, so the statement is only released here
      @Override
      protected void finalize() {
        // The same garbage-collection timing described for observeByIdentifier's statement applies
        // to this one.
        _statement.release();
      }
    });
  }
}
