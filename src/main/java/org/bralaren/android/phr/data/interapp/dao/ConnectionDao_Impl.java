/*
 * Stores Connection records in connection_table and reads them back, either alone or together with
 * their notification subscriptions. Writes go through three statements built once in the
 * constructor: an insert adapter, an update adapter keyed on identifier, and a shared delete
 * statement. Each suspending write runs inside its own database transaction through
 * CoroutinesRoom.execute. Every read binds converted identifiers to a pooled query and maps each
 * row through the same ten-column conversion. The two relation reads first gather connection
 * identifiers from the cursor, fill those identifiers with subscriptions through
 * loadNotificationSubscriptions, then rewind the cursor and build their results, all inside one
 * transaction. The observe methods return Flows that rerun their query whenever connection_table
 * is invalidated.
 */
package org.bralaren.android.phr.data.interapp.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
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

import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.common.interapp.notification.InterappNotificationType;
import org.bralaren.android.phr.data.AuthorizationConsentIdentifierConverter;
import org.bralaren.android.phr.data.ConnectionIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.InterappNotificationSubscriptionIdentifierConverter;
import org.bralaren.android.phr.data.ReadDataGroupIdentifierConverter;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.models.ConnectionWithNotificationSubscriptions;
import org.bralaren.android.phr.data.interapp.models.InterappNotificationSubscription;
import org.bralaren.android.phr.data.user.User;

/**
 * Implements ConnectionDao on a single RoomDatabase. The converter fields turn typed identifiers,
 * consent-identifier sets, dates and notification types into column values and back, and every
 * method shares them. The suppressed unchecked warning covers the raw Set that deserializeSet
 * returns, which is passed straight into the Connection constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ConnectionDao_Impl implements ConnectionDao {
    // Shared database handle. Every adapter, shared statement and query runs against it, and the
    // write and relation methods open and close their transactions on it, so all of them must use
    // this same instance.
    final RoomDatabase database;

    // Converts Identifier<Connection> to a string column value and back. It serves the identifier
    // column on insert, update, delete and lookup. It also decodes the connection_id column of
    // subscription rows, so a change to its string format affects both tables at once.
    final ConnectionIdentifierConverter connectionIdentifierConverter = new ConnectionIdentifierConverter();

    // Converts user identifiers for the user_id column. It is used both when Connection rows are
    // written and when user_id is bound as a query argument in findByUser, findByAppAndUser and
    // both observe methods, so the stored and queried forms always come from the same code.
    final UserIdentifierConverter userIdentifierConverter = new UserIdentifierConverter();

    // Converts read data group identifiers for the read_data_group_id column.
    // findWithSubscriptionsByReadDataGroups uses it to bind each element of its input set, so
    // those arguments match what the adapters stored.
    final ReadDataGroupIdentifierConverter readDataGroupIdentifierConverter = new ReadDataGroupIdentifierConverter();

    // Serializes the whole set of authorization consent identifiers into one string for the
    // auth_consent_identifiers column, and deserializes that string back into a raw Set on every
    // read.
    final AuthorizationConsentIdentifierConverter authorizationConsentIdentifierConverter = new AuthorizationConsentIdentifierConverter();

    // General converters. This instance turns the expiration and create_date columns between Date
    // and Long, and turns the stored integer notification type into an InterappNotificationType
    // while subscriptions are loaded.
    final Converters converters = new Converters();

    // Used only in loadNotificationSubscriptions, to decode the identifier column of subscription
    // rows into typed identifiers.
    private final InterappNotificationSubscriptionIdentifierConverter interappNotificationSubscriptionIdentifierConverter = new InterappNotificationSubscriptionIdentifierConverter();

    // Prebuilt INSERT for a Connection. It is created once and reused by insertConnection, which
    // wraps it in a transaction.
    private final EntityInsertionAdapter<Connection> insertionAdapter;

    // Despite its adapter type, this holds only an UPDATE statement. The update matches rows by
    // the serialized identifier, and updateConnection drives it through handle.
    private final EntityDeletionOrUpdateAdapter<Connection> deletionOrUpdateAdapter;

    // Reusable DELETE-by-identifier statement. Each deleteByIdentifier call acquires it, binds it
    // and releases it, so concurrent callers do not rebind one compiled statement underneath each
    // other.
    private final SharedSQLiteStatement deleteStatement;

    // Builds the two entity adapters and the shared delete statement. Each one supplies its SQL
    // through createQuery and holds onto the database so it can compile that SQL when it is first
    // used. Queries for reads are not prepared here; each read method acquires its own query per
    // call.
    public ConnectionDao_Impl(RoomDatabase database) {
        this.database = database;
        // The insert adapter binds the ten Connection properties to the ten placeholders in column
        // order. Reordering either the column list or the bind indices without the other would
        // store values in the wrong columns.
        this.insertionAdapter = new EntityInsertionAdapter<Connection>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation, such as a second row with the same
                // identifier if the schema makes identifier unique, abort the statement and throw.
                // The exception then leaves insertConnection before setTransactionSuccessful, so
                // nothing is committed.
                return "INSERT OR ABORT INTO `connection_table` (`identifier`,`app_id`,`user_id`,`read_data_group_id`,`client_connection_public_signing_key`,`client_connection_public_encryption_key`,`ch_connection_private_signing_key`,`ch_connection_private_encryption_key`,`auth_consent_identifiers`,`expiration`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Connection entity) {
                final String _tmp;
                // Placeholder 1 is the identifier. The converter result, not the raw Identifier
                // object, is checked for null, so the converter alone decides what is stored for a
                // given identifier.
                _tmp = connectionIdentifierConverter.serializeIdentifier(entity.getIdentifier());
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, _tmp);
                }
                // app_id is stored as the plain string with no converter. The lookup methods also
                // bind the raw appId, so a match depends on exact string equality.
                if (entity.getAppId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getAppId());
                }
                final String _tmp_1;
                // Placeholder 3 holds the serialized user identifier. It must use the same
                // converter as the user_id query arguments, or findByUser and the observe methods
                // would not find this row.
                _tmp_1 = userIdentifierConverter.serializeIdentifier(entity.getUserIdentifier());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_1);
                }
                final String _tmp_2;
                // Placeholder 4 holds the serialized read data group identifier, which is what
                // findWithSubscriptionsByReadDataGroups later matches with its IN list.
                _tmp_2 = readDataGroupIdentifierConverter.serializeIdentifier(entity.getReadDataGroupIdentifier());
                if (_tmp_2 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_2);
                }
                // Placeholders 5 to 8 are byte arrays taken from the entity's key getters and
                // bound as blobs without conversion. The read methods return them with getBlob, so
                // the bytes stored are the bytes read back.
                if (entity.getClientConnectionPublicSigningKeysetHandleBytes() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindBlob(5, entity.getClientConnectionPublicSigningKeysetHandleBytes());
                }
                if (entity.getClientConnectionPublicEncryptionKeysetHandleBytes() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindBlob(6, entity.getClientConnectionPublicEncryptionKeysetHandleBytes());
                }
                // Placeholders 7 and 8 come from the entity's private keyset getters and map to
                // the ch_connection_private_* columns. These index pairs must stay aligned with
                // the column list in createQuery.
                if (entity.getCommonHealthConnectionPrivateSigningKeysetHandleBytes() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindBlob(7, entity.getCommonHealthConnectionPrivateSigningKeysetHandleBytes());
                }
                if (entity.getCommonHealthConnectionPrivateEncryptionKeysetHandleBytes() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindBlob(8, entity.getCommonHealthConnectionPrivateEncryptionKeysetHandleBytes());
                }
                final String _tmp_3;
                // The whole consent-identifier set becomes one string in placeholder 9. The column
                // therefore cannot be filtered per element in SQL; readers always get the full set
                // back through deserializeSet.
                _tmp_3 = authorizationConsentIdentifierConverter.serializeSet(entity.getAuthorizationConsentIdentifiers());
                if (_tmp_3 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_3);
                }
                final Long _tmp_4;
                // Expiration becomes a Long for placeholder 10. A null result becomes NULL, and
                // the readers check isNull before getLong so that NULL comes back as null instead
                // of a number.
                _tmp_4 = converters.dateToLong(entity.getExpiration());
                if (_tmp_4 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, _tmp_4);
                }
            }
        };
        // The update adapter binds the same ten values as the insert adapter, in the same order,
        // plus the identifier a second time for the WHERE clause.
        this.deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<Connection>(database) {
            @Override
            public String createQuery() {
                // Every column, identifier included, is rewritten on the row whose identifier
                // equals the eleventh placeholder. The WHERE clause uses = rather than IS, so an
                // entity whose identifier serializes to NULL matches no row, and handle then
                // changes nothing.
                return "UPDATE OR ABORT `connection_table` SET `identifier` = ?,`app_id` = ?,`user_id` = ?,`read_data_group_id` = ?,`client_connection_public_signing_key` = ?,`client_connection_public_encryption_key` = ?,`ch_connection_private_signing_key` = ?,`ch_connection_private_encryption_key` = ?,`auth_consent_identifiers` = ?,`expiration` = ? WHERE `identifier` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Connection entity) {
                final String _tmp;
                _tmp = connectionIdentifierConverter.serializeIdentifier(entity.getIdentifier());
                if (_tmp == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, _tmp);
                }
                if (entity.getAppId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getAppId());
                }
                final String _tmp_1;
                _tmp_1 = userIdentifierConverter.serializeIdentifier(entity.getUserIdentifier());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp_1);
                }
                final String _tmp_2;
                _tmp_2 = readDataGroupIdentifierConverter.serializeIdentifier(entity.getReadDataGroupIdentifier());
                if (_tmp_2 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_2);
                }
                if (entity.getClientConnectionPublicSigningKeysetHandleBytes() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindBlob(5, entity.getClientConnectionPublicSigningKeysetHandleBytes());
                }
                if (entity.getClientConnectionPublicEncryptionKeysetHandleBytes() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindBlob(6, entity.getClientConnectionPublicEncryptionKeysetHandleBytes());
                }
                if (entity.getCommonHealthConnectionPrivateSigningKeysetHandleBytes() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindBlob(7, entity.getCommonHealthConnectionPrivateSigningKeysetHandleBytes());
                }
                if (entity.getCommonHealthConnectionPrivateEncryptionKeysetHandleBytes() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindBlob(8, entity.getCommonHealthConnectionPrivateEncryptionKeysetHandleBytes());
                }
                final String _tmp_3;
                _tmp_3 = authorizationConsentIdentifierConverter.serializeSet(entity.getAuthorizationConsentIdentifiers());
                if (_tmp_3 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp_3);
                }
                final Long _tmp_4;
                _tmp_4 = converters.dateToLong(entity.getExpiration());
                if (_tmp_4 == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindLong(10, _tmp_4);
                }
                // Because placeholders 1 and 11 carry the same identifier, an update always writes
                // a row's identifier back to itself. Moving a connection to a new identifier
                // therefore needs a delete followed by an insert, not this update.
                final String _tmp_5;
                _tmp_5 = connectionIdentifierConverter.serializeIdentifier(entity.getIdentifier());
                if (_tmp_5 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp_5);
                }
            }
        };
        // Deletes by identifier using IS, so binding NULL removes rows whose identifier is NULL.
        // Removing a missing identifier deletes nothing and raises no error.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM connection_table WHERE identifier is ?";
            }
        };
    }

    @Override
    public Object insertConnection(final Connection connection,
                                   final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The transaction pattern here is begin, work, mark successful, end in finally. If
                // insert throws, setTransactionSuccessful is skipped and endTransaction rolls
                // back. Unit.INSTANCE is the value returned to the Kotlin suspending caller.
                database.beginTransaction();
                try {
                    insertionAdapter.insert(connection);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateConnection(final Connection connection,
                                   final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // handle binds the entity and runs the UPDATE once. A constraint conflict here
                    // aborts through OR ABORT and throws before the commit.
                    deletionOrUpdateAdapter.handle(connection);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByIdentifier(final Identifier<Connection> connectionIdentifier,
                                     final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // acquire takes the shared compiled statement when it is free, and release returns
                // it in finally. Every return path and every exception path therefore gives it
                // back for the next deleteByIdentifier call.
                final SupportSQLiteStatement _stmt = deleteStatement.acquire();
                final String _tmp;
                // The identifier is serialized with the same converter the insert used, so the IS
                // comparison compares identical string forms.
                _tmp = connectionIdentifierConverter.serializeIdentifier(connectionIdentifier);
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, _tmp);
                }
                database.beginTransaction();
                try {
                    // The number of deleted rows is ignored. Deleting an absent identifier simply
                    // commits an empty change.
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // endTransaction comes before release, so the statement becomes reusable only
                    // after the delete has been committed or rolled back.
                    database.endTransaction();
                    deleteStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object findWithNotificationSubscriptions(final Identifier<Connection> connectionIdentifier,
                                                    final Continuation<? super ConnectionWithNotificationSubscriptions> continuation) {
        // IS makes a NULL argument match a NULL identifier, which = would not. LIMIT 1 keeps at
        // most one row, so the first pass below registers at most one key.
        final String _sql = "SELECT * FROM connection_table WHERE identifier is ? LIMIT 1";
        // Takes a pooled query with room for one argument. It is returned to the pool in the inner
        // finally after the cursor closes, so it must not be used once the callable has run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp;
        _tmp = connectionIdentifierConverter.serializeIdentifier(connectionIdentifier);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        // The true flag runs the callable on Room's transaction executor. The callable then opens
        // an explicit transaction so that the connection row and its subscriptions come from one
        // consistent state.
        return CoroutinesRoom.execute(database, true, new Callable<ConnectionWithNotificationSubscriptions>() {
            @Override
            public ConnectionWithNotificationSubscriptions call() {
                // Holding the transaction across both queries keeps a concurrent writer from
                // changing subscriptions between reading the connection and loading its list.
                database.beginTransaction();
                try {
                    // Starts as null and stays null when the cursor is empty, which is what the
                    // caller gets back for an unknown identifier.
                    ConnectionWithNotificationSubscriptions _result = null;
                    // The true flag lets DBUtil copy the result into memory. This cursor is walked
                    // twice, once to collect keys and again after rewinding, so it must support
                    // repositioning.
                    final Cursor _cursor = DBUtil.query(database, _statement, true, null);
                    try {
                        // Column positions are looked up by name once, before any row is read.
                        // getColumnIndexOrThrow throws if the table lacks one of these columns, so
                        // a schema mismatch fails loudly here rather than producing wrong values.
                        final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                        final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
                        final int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                        final int _cursorIndexOfReadDataGroupIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
                        final int _cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_signing_key");
                        final int _cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_encryption_key");
                        final int _cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_signing_key");
                        final int _cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_encryption_key");
                        final int _cursorIndexOfAuthorizationConsentIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_consent_identifiers");
                        final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
                        // Keys are raw identifier strings straight from the cursor, not
                        // deserialized identifiers, because loadNotificationSubscriptions binds
                        // them directly against the connection_id column.
                        final ArrayMap<String, ArrayList<InterappNotificationSubscription>> _collectionSubscriptions = new ArrayMap<String, ArrayList<InterappNotificationSubscription>>();
                        // First pass: each distinct identifier gets exactly one empty list. A
                        // repeated identifier finds its existing list and does not create a second
                        // one, so each key is queried only once.
                        while (_cursor.moveToNext()) {
                            final String _tmpKey;
                            _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
                            ArrayList<InterappNotificationSubscription> _tmpSubscriptionsCollection = _collectionSubscriptions.get(_tmpKey);
                            if (_tmpSubscriptionsCollection == null) {
                                _tmpSubscriptionsCollection = new ArrayList<InterappNotificationSubscription>();
                                _collectionSubscriptions.put(_tmpKey, _tmpSubscriptionsCollection);
                            }
                        }
                        // Rewinds to before the first row so the second pass starts again from the
                        // top. Without it, moveToFirst would still work here, but the list
                        // variant's moveToNext loop would find no rows.
                        _cursor.moveToPosition(-1);
                        // Fills the lists already stored in the map, in place. The lists fetched
                        // below are those same objects, now holding the subscriptions.
                        loadNotificationSubscriptions(_collectionSubscriptions);
                        // moveToFirst returns false when no row matched. In that case _result
                        // stays null, and subscriptions are loaded for an empty map, which returns
                        // without running a query.
                        if (_cursor.moveToFirst()) {
                            final Connection _tmpConnection;
                            // A Connection is built unless every one of the ten columns is NULL. A
                            // row with any non-null column, for example only app_id set, still
                            // yields a Connection. A wholly NULL row yields a null Connection
                            // inside a non-null wrapper.
                            if (!(_cursor.isNull(_cursorIndexOfIdentifier) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfUserIdentifier) && _cursor.isNull(_cursorIndexOfReadDataGroupIdentifier) && _cursor.isNull(_cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes) && _cursor.isNull(_cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes) && _cursor.isNull(_cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes) && _cursor.isNull(_cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes) && _cursor.isNull(_cursorIndexOfAuthorizationConsentIdentifiers) && _cursor.isNull(_cursorIndexOfExpiration))) {
                                final String _tmpIdentifier;
                                _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                                final Identifier<Connection> _tmpConnectionIdentifier;
                                // The stored string is deserialized back into a typed identifier,
                                // the inverse of the serialization done at bind index 1.
                                _tmpConnectionIdentifier = connectionIdentifierConverter.deserializeIdentifier(_tmpIdentifier);
                                final String _tmpAppId;
                                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                                final String _tmpUserIdentifier;
                                _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
                                final Identifier<User> _tmpUserIdentifier_1;
                                _tmpUserIdentifier_1 = userIdentifierConverter.deserializeIdentifier(_tmpUserIdentifier);
                                final String _tmpReadDataGroupIdentifier;
                                _tmpReadDataGroupIdentifier = _cursor.getString(_cursorIndexOfReadDataGroupIdentifier);
                                final Identifier<ReadDataGroup> _tmpReadDataGroupIdentifier_1;
                                _tmpReadDataGroupIdentifier_1 = readDataGroupIdentifierConverter.deserializeIdentifier(_tmpReadDataGroupIdentifier);
                                final byte[] _tmpClientConnectionPublicSigningKeysetHandleBytes;
                                _tmpClientConnectionPublicSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes);
                                final byte[] _tmpClientConnectionPublicEncryptionKeysetHandleBytes;
                                _tmpClientConnectionPublicEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes);
                                final byte[] _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes;
                                _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes);
                                final byte[] _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes;
                                _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes);
                                final String _tmpAuthorizationConsentIdentifiers;
                                _tmpAuthorizationConsentIdentifiers = _cursor.getString(_cursorIndexOfAuthorizationConsentIdentifiers);
                                final Set _tmpAuthorizationConsentIdentifiers_1;
                                // Rebuilds the consent set from the single stored string. The
                                // converter alone decides what a NULL column becomes.
                                _tmpAuthorizationConsentIdentifiers_1 = authorizationConsentIdentifierConverter.deserializeSet(_tmpAuthorizationConsentIdentifiers);
                                final Date _tmpExpiration;
                                final Long _tmp;
                                // The isNull check exists because getLong has no way to return
                                // null. Without it a NULL expiration would turn into a concrete
                                // number, and the Connection would appear to expire at that
                                // instant.
                                if (_cursor.isNull(_cursorIndexOfExpiration)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getLong(_cursorIndexOfExpiration);
                                }
                                _tmpExpiration = converters.toDate(_tmp);
                                _tmpConnection = new Connection(_tmpConnectionIdentifier, _tmpAppId, _tmpUserIdentifier_1, _tmpReadDataGroupIdentifier_1, _tmpClientConnectionPublicSigningKeysetHandleBytes, _tmpClientConnectionPublicEncryptionKeysetHandleBytes, _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes, _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes, _tmpAuthorizationConsentIdentifiers_1, _tmpExpiration);
                            } else {
                                _tmpConnection = null;
                            }
                            final ArrayList<InterappNotificationSubscription> _tmpSubscriptionsCollection_1;
                            final String _tmpKey_1;
                            // The key is read again from the same column, so it equals the key
                            // stored in the first pass and finds the same list.
                            _tmpKey_1 = _cursor.getString(_cursorIndexOfIdentifier);
                            final ArrayList<InterappNotificationSubscription> _tmpSubscriptionsCollection_2 = _collectionSubscriptions.get(_tmpKey_1);
                            // The fallback keeps the wrapper's list non-null. Since the first pass
                            // registered this row's key, the lookup here normally finds the list.
                            if (_tmpSubscriptionsCollection_2 == null) {
                                _tmpSubscriptionsCollection_1 = new ArrayList<InterappNotificationSubscription>();
                            } else {
                                _tmpSubscriptionsCollection_1 = _tmpSubscriptionsCollection_2;
                            }
                            _result = new ConnectionWithNotificationSubscriptions(_tmpConnection, _tmpSubscriptionsCollection_1);
                        }
                        // Only reads happen in this transaction. Marking it successful lets
                        // endTransaction finish it normally instead of rolling back.
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // Closing the cursor and releasing the query happen before endTransaction
                        // in the outer finally. An exception while mapping rows therefore still
                        // frees both and then ends the transaction without success.
                        _cursor.close();
                        _statement.release();
                    }
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object findByUser(final Identifier<User> userIdentifier,
                             final Continuation<? super List<Connection>> continuation) {
        // IS makes a user identifier that serializes to NULL match rows with a NULL user_id,
        // instead of matching nothing as = would.
        final String _sql = "SELECT * FROM connection_table WHERE user_id is ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp;
        _tmp = userIdentifierConverter.serializeIdentifier(userIdentifier);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        // The false flag means no transaction is needed. The callable runs on Room's query
        // executor.
        return CoroutinesRoom.execute(database, false, new Callable<List<Connection>>() {
            @Override
            public List<Connection> call() {
                // With the copy flag false the cursor is read in one forward pass, which is all
                // this method does.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
                    final int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfReadDataGroupIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
                    final int _cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_signing_key");
                    final int _cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_encryption_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_signing_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_encryption_key");
                    final int _cursorIndexOfAuthorizationConsentIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_consent_identifiers");
                    final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
                    // Sized to the row count, so adding every row to the list never needs a
                    // resize.
                    final List<Connection> _result = new ArrayList<Connection>(_cursor.getCount());
                    // Unlike the relation reads, there is no all-NULL check here. Every row
                    // becomes a Connection, even one whose columns are all NULL.
                    while (_cursor.moveToNext()) {
                        final Connection _item;
                        final String _tmpIdentifier;
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final Identifier<Connection> _tmpIdentifier_1;
                        _tmpIdentifier_1 = connectionIdentifierConverter.deserializeIdentifier(_tmpIdentifier);
                        final String _tmpAppId;
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        final String _tmpUserIdentifier;
                        _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
                        final Identifier<User> _tmpUserIdentifier_1;
                        _tmpUserIdentifier_1 = userIdentifierConverter.deserializeIdentifier(_tmpUserIdentifier);
                        final String _tmpReadDataGroupIdentifier;
                        _tmpReadDataGroupIdentifier = _cursor.getString(_cursorIndexOfReadDataGroupIdentifier);
                        final Identifier<ReadDataGroup> _tmpReadDataGroupIdentifier_1;
                        _tmpReadDataGroupIdentifier_1 = readDataGroupIdentifierConverter.deserializeIdentifier(_tmpReadDataGroupIdentifier);
                        final byte[] _tmpClientConnectionPublicSigningKeysetHandleBytes;
                        _tmpClientConnectionPublicSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes);
                        final byte[] _tmpClientConnectionPublicEncryptionKeysetHandleBytes;
                        _tmpClientConnectionPublicEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes);
                        final String _tmpAuthorizationConsentIdentifiers;
                        _tmpAuthorizationConsentIdentifiers = _cursor.getString(_cursorIndexOfAuthorizationConsentIdentifiers);
                        final Set _tmpAuthorizationConsentIdentifiers_1;
                        _tmpAuthorizationConsentIdentifiers_1 = authorizationConsentIdentifierConverter.deserializeSet(_tmpAuthorizationConsentIdentifiers);
                        final Date _tmpExpiration;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfExpiration)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfExpiration);
                        }
                        _tmpExpiration = converters.toDate(_tmp);
                        _item = new Connection(_tmpIdentifier_1, _tmpAppId, _tmpUserIdentifier_1, _tmpReadDataGroupIdentifier_1, _tmpClientConnectionPublicSigningKeysetHandleBytes, _tmpClientConnectionPublicEncryptionKeysetHandleBytes, _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes, _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes, _tmpAuthorizationConsentIdentifiers_1, _tmpExpiration);
                        _result.add(_item);
                    }
                    // The list keeps cursor order. The SQL has no ORDER BY, so callers should not
                    // rely on any particular order.
                    return _result;
                } finally {
                    _cursor.close();
                    // Releases the pooled query after its single use. A second collection of this
                    // method's result would need a fresh call.
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object findWithSubscriptionsByReadDataGroups(
            final Set<Identifier<ReadDataGroup>> readDataGroupIdentifiers,
            final Continuation<? super List<ConnectionWithNotificationSubscriptions>> continuation) {
        // Builds the IN list at call time because its length depends on the input. For example, a
        // set of three identifiers produces the clause IN (?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" FROM connection_table WHERE read_data_group_id IN (");
        final int _inputSize = readDataGroupIdentifiers.size();
        // appendPlaceholders writes exactly _inputSize comma-separated question marks, so the
        // placeholder count always equals the number of bindings made below.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // One argument per set element and no others. The pooled query must be acquired with that
        // count or the bindings would run past it.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Arguments are bound in the set's iteration order, starting at index 1. A null from the
        // converter binds NULL, which IN never matches.
        for (Identifier<ReadDataGroup> _item : readDataGroupIdentifiers) {
            final String _tmp;
            _tmp = readDataGroupIdentifierConverter.serializeIdentifier(_item);
            if (_tmp == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _tmp);
            }
            _argIndex++;
        }
        // This runs in a transaction for the same reason as findWithNotificationSubscriptions: the
        // connection rows and their subscriptions are read under one snapshot.
        return CoroutinesRoom.execute(database, true, new Callable<List<ConnectionWithNotificationSubscriptions>>() {
            @Override
            public List<ConnectionWithNotificationSubscriptions> call() {
                database.beginTransaction();
                try {
                    // This cursor is also walked twice, first to collect keys and then to build
                    // results, so it is queried with the copy flag set.
                    final Cursor _cursor = DBUtil.query(database, _statement, true, null);
                    try {
                        final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                        final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
                        final int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                        final int _cursorIndexOfReadDataGroupIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
                        final int _cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_signing_key");
                        final int _cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_encryption_key");
                        final int _cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_signing_key");
                        final int _cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_encryption_key");
                        final int _cursorIndexOfAuthorizationConsentIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_consent_identifiers");
                        final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
                        // Collects one list per distinct connection identifier. Connections from
                        // several read data groups share one map, so loadNotificationSubscriptions
                        // fetches all of their subscriptions with as few queries as possible.
                        final ArrayMap<String, ArrayList<InterappNotificationSubscription>> _collectionSubscriptions = new ArrayMap<String, ArrayList<InterappNotificationSubscription>>();
                        while (_cursor.moveToNext()) {
                            final String _tmpKey;
                            _tmpKey = _cursor.getString(_cursorIndexOfIdentifier);
                            ArrayList<InterappNotificationSubscription> _tmpSubscriptionsCollection = _collectionSubscriptions.get(_tmpKey);
                            if (_tmpSubscriptionsCollection == null) {
                                _tmpSubscriptionsCollection = new ArrayList<InterappNotificationSubscription>();
                                _collectionSubscriptions.put(_tmpKey, _tmpSubscriptionsCollection);
                            }
                        }
                        // Rewind so the building loop below visits every row again. Without it,
                        // that loop would start past the last row and return an empty list.
                        _cursor.moveToPosition(-1);
                        loadNotificationSubscriptions(_collectionSubscriptions);
                        // Sized by row count because exactly one wrapper is added per row,
                        // including rows whose Connection is null.
                        final List<ConnectionWithNotificationSubscriptions> _result = new ArrayList<ConnectionWithNotificationSubscriptions>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final ConnectionWithNotificationSubscriptions _item_1;
                            final Connection _tmpConnection;
                            // The same all-NULL rule as the single lookup applies per row. Each
                            // row either becomes a Connection or contributes a wrapper holding a
                            // null Connection.
                            if (!(_cursor.isNull(_cursorIndexOfIdentifier) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfUserIdentifier) && _cursor.isNull(_cursorIndexOfReadDataGroupIdentifier) && _cursor.isNull(_cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes) && _cursor.isNull(_cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes) && _cursor.isNull(_cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes) && _cursor.isNull(_cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes) && _cursor.isNull(_cursorIndexOfAuthorizationConsentIdentifiers) && _cursor.isNull(_cursorIndexOfExpiration))) {
                                final String _tmpIdentifier;
                                _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                                final Identifier<Connection> _tmpConnectionIdentifier;
                                _tmpConnectionIdentifier = connectionIdentifierConverter.deserializeIdentifier(_tmpIdentifier);
                                final String _tmpAppId;
                                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                                final String _tmpUserIdentifier;
                                _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
                                final Identifier<User> _tmpUserIdentifier_1;
                                _tmpUserIdentifier_1 = userIdentifierConverter.deserializeIdentifier(_tmpUserIdentifier);
                                final String _tmpReadDataGroupIdentifier;
                                _tmpReadDataGroupIdentifier = _cursor.getString(_cursorIndexOfReadDataGroupIdentifier);
                                final Identifier<ReadDataGroup> _tmpReadDataGroupIdentifier_1;
                                _tmpReadDataGroupIdentifier_1 = readDataGroupIdentifierConverter.deserializeIdentifier(_tmpReadDataGroupIdentifier);
                                final byte[] _tmpClientConnectionPublicSigningKeysetHandleBytes;
                                _tmpClientConnectionPublicSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes);
                                final byte[] _tmpClientConnectionPublicEncryptionKeysetHandleBytes;
                                _tmpClientConnectionPublicEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes);
                                final byte[] _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes;
                                _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes);
                                final byte[] _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes;
                                _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes);
                                final String _tmpAuthorizationConsentIdentifiers;
                                _tmpAuthorizationConsentIdentifiers = _cursor.getString(_cursorIndexOfAuthorizationConsentIdentifiers);
                                final Set _tmpAuthorizationConsentIdentifiers_1;
                                _tmpAuthorizationConsentIdentifiers_1 = authorizationConsentIdentifierConverter.deserializeSet(_tmpAuthorizationConsentIdentifiers);
                                final Date _tmpExpiration;
                                final Long _tmp;
                                if (_cursor.isNull(_cursorIndexOfExpiration)) {
                                    _tmp = null;
                                } else {
                                    _tmp = _cursor.getLong(_cursorIndexOfExpiration);
                                }
                                _tmpExpiration = converters.toDate(_tmp);
                                _tmpConnection = new Connection(_tmpConnectionIdentifier, _tmpAppId, _tmpUserIdentifier_1, _tmpReadDataGroupIdentifier_1, _tmpClientConnectionPublicSigningKeysetHandleBytes, _tmpClientConnectionPublicEncryptionKeysetHandleBytes, _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes, _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes, _tmpAuthorizationConsentIdentifiers_1, _tmpExpiration);
                            } else {
                                _tmpConnection = null;
                            }
                            final ArrayList<InterappNotificationSubscription> _tmpSubscriptionsCollection_1;
                            final String _tmpKey_1;
                            // The key is read again from the identifier column so the row gets
                            // back the list filled by loadNotificationSubscriptions.
                            _tmpKey_1 = _cursor.getString(_cursorIndexOfIdentifier);
                            final ArrayList<InterappNotificationSubscription> _tmpSubscriptionsCollection_2 = _collectionSubscriptions.get(_tmpKey_1);
                            if (_tmpSubscriptionsCollection_2 == null) {
                                _tmpSubscriptionsCollection_1 = new ArrayList<InterappNotificationSubscription>();
                            } else {
                                _tmpSubscriptionsCollection_1 = _tmpSubscriptionsCollection_2;
                            }
                            _item_1 = new ConnectionWithNotificationSubscriptions(_tmpConnection, _tmpSubscriptionsCollection_1);
                            _result.add(_item_1);
                        }
                        // Ends a read-only transaction normally. The result list is returned after
                        // the cursor has been closed and the query released.
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        _cursor.close();
                        _statement.release();
                    }
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getAll(final Continuation<? super List<Connection>> continuation) {
        final String _sql = "SELECT * FROM connection_table";
        // Zero arguments, since the SQL has no placeholders. The query still comes from the pool
        // and is released after the single run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(database, false, new Callable<List<Connection>>() {
            @Override
            public List<Connection> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
                    final int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfReadDataGroupIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
                    final int _cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_signing_key");
                    final int _cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_encryption_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_signing_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_encryption_key");
                    final int _cursorIndexOfAuthorizationConsentIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_consent_identifiers");
                    final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
                    // Preallocates the list to the row count. An empty table yields an empty list,
                    // not null.
                    final List<Connection> _result = new ArrayList<Connection>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Connection _item;
                        final String _tmpIdentifier;
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final Identifier<Connection> _tmpIdentifier_1;
                        _tmpIdentifier_1 = connectionIdentifierConverter.deserializeIdentifier(_tmpIdentifier);
                        final String _tmpAppId;
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        final String _tmpUserIdentifier;
                        _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
                        final Identifier<User> _tmpUserIdentifier_1;
                        _tmpUserIdentifier_1 = userIdentifierConverter.deserializeIdentifier(_tmpUserIdentifier);
                        final String _tmpReadDataGroupIdentifier;
                        _tmpReadDataGroupIdentifier = _cursor.getString(_cursorIndexOfReadDataGroupIdentifier);
                        final Identifier<ReadDataGroup> _tmpReadDataGroupIdentifier_1;
                        _tmpReadDataGroupIdentifier_1 = readDataGroupIdentifierConverter.deserializeIdentifier(_tmpReadDataGroupIdentifier);
                        final byte[] _tmpClientConnectionPublicSigningKeysetHandleBytes;
                        _tmpClientConnectionPublicSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes);
                        final byte[] _tmpClientConnectionPublicEncryptionKeysetHandleBytes;
                        _tmpClientConnectionPublicEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes);
                        final String _tmpAuthorizationConsentIdentifiers;
                        _tmpAuthorizationConsentIdentifiers = _cursor.getString(_cursorIndexOfAuthorizationConsentIdentifiers);
                        final Set _tmpAuthorizationConsentIdentifiers_1;
                        _tmpAuthorizationConsentIdentifiers_1 = authorizationConsentIdentifierConverter.deserializeSet(_tmpAuthorizationConsentIdentifiers);
                        final Date _tmpExpiration;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfExpiration)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfExpiration);
                        }
                        _tmpExpiration = converters.toDate(_tmp);
                        _item = new Connection(_tmpIdentifier_1, _tmpAppId, _tmpUserIdentifier_1, _tmpReadDataGroupIdentifier_1, _tmpClientConnectionPublicSigningKeysetHandleBytes, _tmpClientConnectionPublicEncryptionKeysetHandleBytes, _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes, _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes, _tmpAuthorizationConsentIdentifiers_1, _tmpExpiration);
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

    @Override
    public Object findByIdentifier(final Identifier<Connection> connectionIdentifier,
                                   final Continuation<? super Connection> continuation) {
        // LIMIT 1 ensures that at most one row is mapped even if several rows share an identifier.
        final String _sql = "SELECT * FROM connection_table WHERE identifier is ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp;
        _tmp = connectionIdentifierConverter.serializeIdentifier(connectionIdentifier);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        // A single read needs no transaction, so the callable runs directly on the query executor.
        return CoroutinesRoom.execute(database, false, new Callable<Connection>() {
            @Override
            public Connection call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
                    final int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfReadDataGroupIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
                    final int _cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_signing_key");
                    final int _cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_encryption_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_signing_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_encryption_key");
                    final int _cursorIndexOfAuthorizationConsentIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_consent_identifiers");
                    final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
                    final Connection _result;
                    // A false from moveToFirst means no match, and the method returns null rather
                    // than throwing.
                    if (_cursor.moveToFirst()) {
                        final String _tmpIdentifier;
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final Identifier<Connection> _tmpIdentifier_1;
                        _tmpIdentifier_1 = connectionIdentifierConverter.deserializeIdentifier(_tmpIdentifier);
                        final String _tmpAppId;
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        final String _tmpUserIdentifier;
                        _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
                        final Identifier<User> _tmpUserIdentifier_1;
                        _tmpUserIdentifier_1 = userIdentifierConverter.deserializeIdentifier(_tmpUserIdentifier);
                        final String _tmpReadDataGroupIdentifier;
                        _tmpReadDataGroupIdentifier = _cursor.getString(_cursorIndexOfReadDataGroupIdentifier);
                        final Identifier<ReadDataGroup> _tmpReadDataGroupIdentifier_1;
                        _tmpReadDataGroupIdentifier_1 = readDataGroupIdentifierConverter.deserializeIdentifier(_tmpReadDataGroupIdentifier);
                        final byte[] _tmpClientConnectionPublicSigningKeysetHandleBytes;
                        _tmpClientConnectionPublicSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes);
                        final byte[] _tmpClientConnectionPublicEncryptionKeysetHandleBytes;
                        _tmpClientConnectionPublicEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes);
                        final String _tmpAuthorizationConsentIdentifiers;
                        _tmpAuthorizationConsentIdentifiers = _cursor.getString(_cursorIndexOfAuthorizationConsentIdentifiers);
                        final Set _tmpAuthorizationConsentIdentifiers_1;
                        _tmpAuthorizationConsentIdentifiers_1 = authorizationConsentIdentifierConverter.deserializeSet(_tmpAuthorizationConsentIdentifiers);
                        final Date _tmpExpiration;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfExpiration)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfExpiration);
                        }
                        _tmpExpiration = converters.toDate(_tmp);
                        _result = new Connection(_tmpIdentifier_1, _tmpAppId, _tmpUserIdentifier_1, _tmpReadDataGroupIdentifier_1, _tmpClientConnectionPublicSigningKeysetHandleBytes, _tmpClientConnectionPublicEncryptionKeysetHandleBytes, _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes, _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes, _tmpAuthorizationConsentIdentifiers_1, _tmpExpiration);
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
    public Object findByAppAndUser(final String appId, final Identifier<User> userIdentifier,
                                   final Continuation<? super Connection> continuation) {
        // LIMIT 1 picks one row if several share the same app and user. The SQL has no ORDER BY,
        // so which row is picked is not defined by this query.
        final String _sql = "SELECT * FROM connection_table WHERE app_id is ? AND user_id is ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // appId is bound unconverted, matching how the adapters store app_id. A null binds NULL.
        if (appId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appId);
        }
        // The second placeholder takes the serialized user identifier. The argument order here,
        // app first and then user, must follow the order in the SQL.
        _argIndex = 2;
        final String _tmp;
        _tmp = userIdentifierConverter.serializeIdentifier(userIdentifier);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        return CoroutinesRoom.execute(database, false, new Callable<Connection>() {
            @Override
            public Connection call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
                    final int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfReadDataGroupIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
                    final int _cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_signing_key");
                    final int _cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_encryption_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_signing_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_encryption_key");
                    final int _cursorIndexOfAuthorizationConsentIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_consent_identifiers");
                    final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
                    final Connection _result;
                    // An empty cursor gives null. Otherwise the same ten-column mapping as the
                    // other lookups builds the Connection.
                    if (_cursor.moveToFirst()) {
                        final String _tmpIdentifier;
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final Identifier<Connection> _tmpIdentifier_1;
                        _tmpIdentifier_1 = connectionIdentifierConverter.deserializeIdentifier(_tmpIdentifier);
                        final String _tmpAppId;
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        final String _tmpUserIdentifier;
                        _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
                        final Identifier<User> _tmpUserIdentifier_1;
                        _tmpUserIdentifier_1 = userIdentifierConverter.deserializeIdentifier(_tmpUserIdentifier);
                        final String _tmpReadDataGroupIdentifier;
                        _tmpReadDataGroupIdentifier = _cursor.getString(_cursorIndexOfReadDataGroupIdentifier);
                        final Identifier<ReadDataGroup> _tmpReadDataGroupIdentifier_1;
                        _tmpReadDataGroupIdentifier_1 = readDataGroupIdentifierConverter.deserializeIdentifier(_tmpReadDataGroupIdentifier);
                        final byte[] _tmpClientConnectionPublicSigningKeysetHandleBytes;
                        _tmpClientConnectionPublicSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes);
                        final byte[] _tmpClientConnectionPublicEncryptionKeysetHandleBytes;
                        _tmpClientConnectionPublicEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes);
                        final String _tmpAuthorizationConsentIdentifiers;
                        _tmpAuthorizationConsentIdentifiers = _cursor.getString(_cursorIndexOfAuthorizationConsentIdentifiers);
                        final Set _tmpAuthorizationConsentIdentifiers_1;
                        _tmpAuthorizationConsentIdentifiers_1 = authorizationConsentIdentifierConverter.deserializeSet(_tmpAuthorizationConsentIdentifiers);
                        final Date _tmpExpiration;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfExpiration)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfExpiration);
                        }
                        _tmpExpiration = converters.toDate(_tmp);
                        _result = new Connection(_tmpIdentifier_1, _tmpAppId, _tmpUserIdentifier_1, _tmpReadDataGroupIdentifier_1, _tmpClientConnectionPublicSigningKeysetHandleBytes, _tmpClientConnectionPublicEncryptionKeysetHandleBytes, _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes, _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes, _tmpAuthorizationConsentIdentifiers_1, _tmpExpiration);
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
    public Flow<List<Connection>> observeByUser(final Identifier<User> userIdentifier) {
        // Same filter as findByUser, but this query stays acquired for as long as the Flow's
        // callable exists instead of being released after one run.
        final String _sql = "SELECT * FROM connection_table WHERE user_id is ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp;
        _tmp = userIdentifierConverter.serializeIdentifier(userIdentifier);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        // The table array names what to watch. Only connection_table changes trigger a new
        // emission; changes to the subscription table alone do not.
        return CoroutinesRoom.createFlow(database, false, new String[] {"connection_table"}, new Callable<List<Connection>>() {
            @Override
            public List<Connection> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
                    final int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfReadDataGroupIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
                    final int _cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_signing_key");
                    final int _cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_encryption_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_signing_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_encryption_key");
                    final int _cursorIndexOfAuthorizationConsentIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_consent_identifiers");
                    final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
                    // Each emission builds a new list sized to the current row count, so earlier
                    // emitted lists are not changed by later ones.
                    final List<Connection> _result = new ArrayList<Connection>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Connection _item;
                        final String _tmpIdentifier;
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final Identifier<Connection> _tmpIdentifier_1;
                        _tmpIdentifier_1 = connectionIdentifierConverter.deserializeIdentifier(_tmpIdentifier);
                        final String _tmpAppId;
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        final String _tmpUserIdentifier;
                        _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
                        final Identifier<User> _tmpUserIdentifier_1;
                        _tmpUserIdentifier_1 = userIdentifierConverter.deserializeIdentifier(_tmpUserIdentifier);
                        final String _tmpReadDataGroupIdentifier;
                        _tmpReadDataGroupIdentifier = _cursor.getString(_cursorIndexOfReadDataGroupIdentifier);
                        final Identifier<ReadDataGroup> _tmpReadDataGroupIdentifier_1;
                        _tmpReadDataGroupIdentifier_1 = readDataGroupIdentifierConverter.deserializeIdentifier(_tmpReadDataGroupIdentifier);
                        final byte[] _tmpClientConnectionPublicSigningKeysetHandleBytes;
                        _tmpClientConnectionPublicSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes);
                        final byte[] _tmpClientConnectionPublicEncryptionKeysetHandleBytes;
                        _tmpClientConnectionPublicEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes);
                        final String _tmpAuthorizationConsentIdentifiers;
                        _tmpAuthorizationConsentIdentifiers = _cursor.getString(_cursorIndexOfAuthorizationConsentIdentifiers);
                        final Set _tmpAuthorizationConsentIdentifiers_1;
                        _tmpAuthorizationConsentIdentifiers_1 = authorizationConsentIdentifierConverter.deserializeSet(_tmpAuthorizationConsentIdentifiers);
                        final Date _tmpExpiration;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfExpiration)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfExpiration);
                        }
                        _tmpExpiration = converters.toDate(_tmp);
                        _item = new Connection(_tmpIdentifier_1, _tmpAppId, _tmpUserIdentifier_1, _tmpReadDataGroupIdentifier_1, _tmpClientConnectionPublicSigningKeysetHandleBytes, _tmpClientConnectionPublicEncryptionKeysetHandleBytes, _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes, _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes, _tmpAuthorizationConsentIdentifiers_1, _tmpExpiration);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run. The query must stay bound for
                    // later emissions, so releasing it here would break the next rerun.
                    _cursor.close();
                }
            }

            // Releases the pooled query when the callable is garbage collected. That is the only
            // point where this Flow gives the query back.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flow<Connection> observeByUserAndApp(final Identifier<User> userIdentifier,
                                                final String thirdPartyApp) {
        // The placeholder order is user_id first and app_id second. The bindings below follow that
        // same order.
        final String _sql = "SELECT * FROM connection_table WHERE user_id IS ? AND app_id IS ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        final String _tmp;
        _tmp = userIdentifierConverter.serializeIdentifier(userIdentifier);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        // The second placeholder takes the app string unconverted, consistent with how app_id is
        // stored.
        _argIndex = 2;
        if (thirdPartyApp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, thirdPartyApp);
        }
        return CoroutinesRoom.createFlow(database, false, new String[] {"connection_table"}, new Callable<Connection>() {
            @Override
            public Connection call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "app_id");
                    final int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                    final int _cursorIndexOfReadDataGroupIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "read_data_group_id");
                    final int _cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_signing_key");
                    final int _cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "client_connection_public_encryption_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_signing_key");
                    final int _cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "ch_connection_private_encryption_key");
                    final int _cursorIndexOfAuthorizationConsentIdentifiers = CursorUtil.getColumnIndexOrThrow(_cursor, "auth_consent_identifiers");
                    final int _cursorIndexOfExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration");
                    final Connection _result;
                    // An empty result emits null, so collectors see the connection disappear after
                    // it is deleted.
                    if (_cursor.moveToFirst()) {
                        final String _tmpIdentifier;
                        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final Identifier<Connection> _tmpIdentifier_1;
                        _tmpIdentifier_1 = connectionIdentifierConverter.deserializeIdentifier(_tmpIdentifier);
                        final String _tmpAppId;
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                        final String _tmpUserIdentifier;
                        _tmpUserIdentifier = _cursor.getString(_cursorIndexOfUserIdentifier);
                        final Identifier<User> _tmpUserIdentifier_1;
                        _tmpUserIdentifier_1 = userIdentifierConverter.deserializeIdentifier(_tmpUserIdentifier);
                        final String _tmpReadDataGroupIdentifier;
                        _tmpReadDataGroupIdentifier = _cursor.getString(_cursorIndexOfReadDataGroupIdentifier);
                        final Identifier<ReadDataGroup> _tmpReadDataGroupIdentifier_1;
                        _tmpReadDataGroupIdentifier_1 = readDataGroupIdentifierConverter.deserializeIdentifier(_tmpReadDataGroupIdentifier);
                        final byte[] _tmpClientConnectionPublicSigningKeysetHandleBytes;
                        _tmpClientConnectionPublicSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicSigningKeysetHandleBytes);
                        final byte[] _tmpClientConnectionPublicEncryptionKeysetHandleBytes;
                        _tmpClientConnectionPublicEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfClientConnectionPublicEncryptionKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateSigningKeysetHandleBytes);
                        final byte[] _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes;
                        _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes = _cursor.getBlob(_cursorIndexOfCommonHealthConnectionPrivateEncryptionKeysetHandleBytes);
                        final String _tmpAuthorizationConsentIdentifiers;
                        _tmpAuthorizationConsentIdentifiers = _cursor.getString(_cursorIndexOfAuthorizationConsentIdentifiers);
                        final Set _tmpAuthorizationConsentIdentifiers_1;
                        _tmpAuthorizationConsentIdentifiers_1 = authorizationConsentIdentifierConverter.deserializeSet(_tmpAuthorizationConsentIdentifiers);
                        final Date _tmpExpiration;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfExpiration)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfExpiration);
                        }
                        _tmpExpiration = converters.toDate(_tmp);
                        _result = new Connection(_tmpIdentifier_1, _tmpAppId, _tmpUserIdentifier_1, _tmpReadDataGroupIdentifier_1, _tmpClientConnectionPublicSigningKeysetHandleBytes, _tmpClientConnectionPublicEncryptionKeysetHandleBytes, _tmpCommonHealthConnectionPrivateSigningKeysetHandleBytes, _tmpCommonHealthConnectionPrivateEncryptionKeysetHandleBytes, _tmpAuthorizationConsentIdentifiers_1, _tmpExpiration);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // As in observeByUser, only the cursor is closed per run. The bound query is
                    // kept for reruns and released in finalize.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    private void loadNotificationSubscriptions(
            final ArrayMap<String, ArrayList<InterappNotificationSubscription>> _map) {
        // The key set drives both the placeholder count and the bound values, so both come from
        // the same keys in the same order.
        final Set<String> __mapKeySet = _map.keySet();
        // An empty map needs no query. This is the path taken when a lookup matched no rows.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Load in chunks so each query stays within SQLite's bind parameter limit.
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // The chunk map receives the same list objects as _map, so subscriptions loaded for a
            // chunk land in the lists the caller holds. With a limit of L and 2L+5 keys, this
            // produces three recursive calls of L, L and 5 keys.
            ArrayMap<String, ArrayList<InterappNotificationSubscription>> _tmpInnerMap = new ArrayMap<String, ArrayList<InterappNotificationSubscription>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                // Keys and values are copied by index in ArrayMap order, so every key lands in
                // exactly one chunk.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // When a chunk reaches the limit it is loaded at once and a fresh chunk is
                // started. The recursive call takes the direct path because its size is not above
                // the limit.
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    loadNotificationSubscriptions(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<InterappNotificationSubscription>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Loads the remaining partial chunk. This is skipped when the key count is an exact
            // multiple of the limit, since the final full chunk was already loaded inside the
            // loop.
            if (_tmpIndex > 0) {
                loadNotificationSubscriptions(_tmpInnerMap);
            }
            // Returns so the direct single-query path below does not also run over the full map.
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Selects only the four columns the subscription constructor needs, filtered by
        // connection_id against the keys of this map or chunk.
        _stringBuilder.append("SELECT `identifier`,`connection_id`,`notification_type`,`create_date` FROM `interapp_notification_subscription_table` WHERE `connection_id` IN (");
        final int _inputSize = __mapKeySet.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the number of keys, which is at most the bind parameter limit
        // on this path.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null key binds NULL, and IN never matches NULL, so a connection whose identifier is
        // NULL always keeps an empty list.
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The copy flag is false because this cursor is read in one forward pass.
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            // getColumnIndex returns -1 rather than throwing. Without connection_id the rows
            // cannot be attached to any list, so the method returns and leaves every list empty.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "connection_id");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndex(_cursor, "identifier");
            final int _cursorIndexOfConnectionIdentifier = CursorUtil.getColumnIndex(_cursor, "connection_id");
            final int _cursorIndexOfNotificationType = CursorUtil.getColumnIndex(_cursor, "notification_type");
            final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndex(_cursor, "create_date");
            // Each subscription row is appended to its connection's list. A connection with N
            // subscription rows ends with N entries, in cursor order, since the SQL has no ORDER
            // BY.
            while (_cursor.moveToNext()) {
                final String _tmpKey;
                _tmpKey = _cursor.getString(_itemKeyIndex);
                // Rows whose connection_id is not a key in this map or chunk are skipped.
                final ArrayList<InterappNotificationSubscription> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    final InterappNotificationSubscription _item_1;
                    final Identifier<InterappNotificationSubscription> _tmpIdentifier;
                    // Each column is read only if the cursor has it; a missing column leaves that
                    // field null in the subscription instead of failing.
                    if (_cursorIndexOfIdentifier == -1) {
                        _tmpIdentifier = null;
                    } else {
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfIdentifier);
                        _tmpIdentifier = interappNotificationSubscriptionIdentifierConverter.deserializeIdentifier(_tmp);
                    }
                    final Identifier<Connection> _tmpConnectionIdentifier;
                    if (_cursorIndexOfConnectionIdentifier == -1) {
                        _tmpConnectionIdentifier = null;
                    } else {
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfConnectionIdentifier);
                        _tmpConnectionIdentifier = connectionIdentifierConverter.deserializeIdentifier(_tmp_1);
                    }
                    final InterappNotificationType _tmpNotificationType;
                    if (_cursorIndexOfNotificationType == -1) {
                        _tmpNotificationType = null;
                    } else {
                        final Integer _tmp_2;
                        // The type is stored as an integer. isNull keeps a NULL column distinct
                        // from a stored 0 before the converter maps the integer to an
                        // InterappNotificationType.
                        if (_cursor.isNull(_cursorIndexOfNotificationType)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfNotificationType);
                        }
                        _tmpNotificationType = converters.toNotificationType(_tmp_2);
                    }
                    final Date _tmpCreateDate;
                    if (_cursorIndexOfCreateDate == -1) {
                        _tmpCreateDate = null;
                    } else {
                        final Long _tmp_3;
                        // The same NULL handling as expiration applies: a missing create_date
                        // stays null instead of becoming a concrete date.
                        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getLong(_cursorIndexOfCreateDate);
                        }
                        _tmpCreateDate = converters.toDate(_tmp_3);
                    }
                    _item_1 = new InterappNotificationSubscription(_tmpIdentifier, _tmpConnectionIdentifier, _tmpNotificationType, _tmpCreateDate);
                    // Appending to a list taken from the map mutates the caller's list directly.
                    // This is how the loaded subscriptions reach the wrappers built by the
                    // relation methods.
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            // The cursor is closed on every exit, including the early return when connection_id is
            // missing.
            _cursor.close();
        }
    }
}
