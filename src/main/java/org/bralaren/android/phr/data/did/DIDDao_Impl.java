/*
 * Room data access for ch_did_table, the table that stores CHDID records. Writes go through one
 * EntityInsertionAdapter that flattens a CHDID into eight text columns. Reads rebuild a CHDID from
 * those columns using the same two converters, so the text written and the text read back always
 * pass through matching conversions. findByShortIdentifier is a one-shot coroutine lookup that
 * answers through its Continuation. findByUserIdentifier returns a Flow that runs the query again
 * whenever the table changes.
 */
package org.bralaren.android.phr.data.did;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.UserIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.user.User;

public final class DIDDao_Impl implements DIDDao {
    /**
     * Converts each CHDIDKey to and from the text kept in the five key columns, for the insert
     * binding and for both readers.
     */
    private final Converters converters = new Converters();
    private final RoomDatabase database;
    private final EntityInsertionAdapter<CHDID> insertionAdapter;
    /**
     * Converts the user identifier to and from text; findByUserIdentifier also uses it to bind its
     * parameter, so the lookup text is produced the same way as the stored text.
     */
    private final UserIdentifierConverter userIdentifierConverter = new UserIdentifierConverter();

    public DIDDao_Impl(RoomDatabase database) {
        this.database = database;
        // Built once in the constructor and reused for every insert, so the insert SQL is set up
        // here rather than on each call.
        this.insertionAdapter = new EntityInsertionAdapter<CHDID>(database) {
            @Override
            public String createQuery() {
                // With OR ABORT, a row that breaks a table constraint aborts the statement and the
                // insert throws, so the surrounding transaction in insert is never marked
                // successful.
                return "INSERT OR ABORT INTO `ch_did_table` (`short_identifier`,`long_identifier`,`user_identifier`,`ec_encryption_key`,`rsa_encryption_key`,`signing_key`,`update_key`,`recovery_key`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CHDID entity) {
                if (entity.getShortIdentifier() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getShortIdentifier());
                }
                if (entity.getLongIdentifier() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getLongIdentifier());
                }
                // The null check is made on the converted text, not on the entity field, so the
                // column is NULL whenever the converter returns null.
                String _tmp = DIDDao_Impl.this.userIdentifierConverter.serializeIdentifier(entity.getUserIdentifier());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
                String _tmp_1 = DIDDao_Impl.this.converters.didKeyToString(entity.getEcEncryptionKey());
                if (_tmp_1 == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, _tmp_1);
                }
                String _tmp_2 = DIDDao_Impl.this.converters.didKeyToString(entity.getRsaEncryptionKey());
                if (_tmp_2 == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp_2);
                }
                String _tmp_3 = DIDDao_Impl.this.converters.didKeyToString(entity.getSigningKey());
                if (_tmp_3 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp_3);
                }
                String _tmp_4 = DIDDao_Impl.this.converters.didKeyToString(entity.getUpdateKey());
                if (_tmp_4 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp_4);
                }
                String _tmp_5 = DIDDao_Impl.this.converters.didKeyToString(entity.getRecoveryKey());
                if (_tmp_5 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, _tmp_5);
                }
            }
        };
    }

    @Override
    public Object findByShortIdentifier(String shortIdentifier, Continuation<? super CHDID> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ch_did_table WHERE short_identifier = ? LIMIT 1", 1);
        if (shortIdentifier == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, shortIdentifier);
        }
        return CoroutinesRoom.execute(this.database, false, new Callable<CHDID>() {
            @Override
            public CHDID call() {
                CHDID _result = null;
                // Runs the bound query without copying the cursor and with no cancellation signal.
                Cursor _cursor = DBUtil.query(DIDDao_Impl.this.database, _statement, false, null);
                try {
                    // Columns are found by name before any row is read, so the layout that SELECT
                    // * returns does not matter; a missing column makes getColumnIndexOrThrow
                    // throw.
                    int _cursorIndexOfShortIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "short_identifier");
                    int _cursorIndexOfLongIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "long_identifier");
                    int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_identifier");
                    int _cursorIndexOfEcEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "ec_encryption_key");
                    int _cursorIndexOfRsaEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "rsa_encryption_key");
                    int _cursorIndexOfSigningKey = CursorUtil.getColumnIndexOrThrow(_cursor, "signing_key");
                    int _cursorIndexOfUpdateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "update_key");
                    int _cursorIndexOfRecoveryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "recovery_key");
                    // LIMIT 1 together with moveToFirst reads at most one row; when no row
                    // matches, _result stays null and null is returned.
                    if (_cursor.moveToFirst()) {
                        String tmpShortIdentifier = _cursor.getString(_cursorIndexOfShortIdentifier);
                        String tmpLongIdentifier = _cursor.getString(_cursorIndexOfLongIdentifier);
                        String userIdentifierStr = _cursor.getString(_cursorIndexOfUserIdentifier);
                        Identifier<User> tmpUserIdentifier = DIDDao_Impl.this.userIdentifierConverter.deserializeIdentifier(userIdentifierStr);
                        String ecEncryptionKeyStr = _cursor.getString(_cursorIndexOfEcEncryptionKey);
                        CHDIDKey tmpEcEncryptionKey = DIDDao_Impl.this.converters.toDidKey(ecEncryptionKeyStr);
                        String rsaEncryptionKeyStr = _cursor.getString(_cursorIndexOfRsaEncryptionKey);
                        CHDIDKey tmpRsaEncryptionKey = DIDDao_Impl.this.converters.toDidKey(rsaEncryptionKeyStr);
                        String signingKeyStr = _cursor.getString(_cursorIndexOfSigningKey);
                        CHDIDKey tmpSigningKey = DIDDao_Impl.this.converters.toDidKey(signingKeyStr);
                        String updateKeyStr = _cursor.getString(_cursorIndexOfUpdateKey);
                        CHDIDKey tmpUpdateKey = DIDDao_Impl.this.converters.toDidKey(updateKeyStr);
                        String recoveryKeyStr = _cursor.getString(_cursorIndexOfRecoveryKey);
                        CHDIDKey tmpRecoveryKey = DIDDao_Impl.this.converters.toDidKey(recoveryKeyStr);
                        _result = new CHDID(tmpShortIdentifier, tmpLongIdentifier, tmpUserIdentifier, tmpEcEncryptionKey, tmpRsaEncryptionKey, tmpSigningKey, tmpUpdateKey, tmpRecoveryKey);
                    }
                    return _result;
                } finally {
                    // Closing and releasing in finally returns the pooled statement even when a
                    // converter throws; this statement runs only once, so releasing it here is
                    // fine.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final CHDID chDID, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                DIDDao_Impl.this.database.beginTransaction();
                try {
                    DIDDao_Impl.this.insertionAdapter.insert(chDID);
                    DIDDao_Impl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    DIDDao_Impl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Flow<CHDID> findByUserIdentifier(Identifier<User> userIdentifier) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ch_did_table WHERE user_identifier = ? LIMIT 1", 1);
        // Serialised with the same converter that the insert adapter uses for column 3, so the
        // equality test compares like with like.
        String _tmp = this.userIdentifierConverter.serializeIdentifier(userIdentifier);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _tmp);
        }
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"ch_did_table"}, new Callable<CHDID>() {
            @Override
            public CHDID call() {
                CHDID _result = null;
                Cursor _cursor = DBUtil.query(DIDDao_Impl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfShortIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "short_identifier");
                    int _cursorIndexOfLongIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "long_identifier");
                    int _cursorIndexOfUserIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "user_identifier");
                    int _cursorIndexOfEcEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "ec_encryption_key");
                    int _cursorIndexOfRsaEncryptionKey = CursorUtil.getColumnIndexOrThrow(_cursor, "rsa_encryption_key");
                    int _cursorIndexOfSigningKey = CursorUtil.getColumnIndexOrThrow(_cursor, "signing_key");
                    int _cursorIndexOfUpdateKey = CursorUtil.getColumnIndexOrThrow(_cursor, "update_key");
                    int _cursorIndexOfRecoveryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "recovery_key");
                    if (_cursor.moveToFirst()) {
                        String tmpShortIdentifier = _cursor.getString(_cursorIndexOfShortIdentifier);
                        String tmpLongIdentifier = _cursor.getString(_cursorIndexOfLongIdentifier);
                        String userIdentifierStr = _cursor.getString(_cursorIndexOfUserIdentifier);
                        Identifier<User> tmpUserIdentifier = DIDDao_Impl.this.userIdentifierConverter.deserializeIdentifier(userIdentifierStr);
                        String ecEncryptionKeyStr = _cursor.getString(_cursorIndexOfEcEncryptionKey);
                        CHDIDKey tmpEcEncryptionKey = DIDDao_Impl.this.converters.toDidKey(ecEncryptionKeyStr);
                        String rsaEncryptionKeyStr = _cursor.getString(_cursorIndexOfRsaEncryptionKey);
                        CHDIDKey tmpRsaEncryptionKey = DIDDao_Impl.this.converters.toDidKey(rsaEncryptionKeyStr);
                        String signingKeyStr = _cursor.getString(_cursorIndexOfSigningKey);
                        CHDIDKey tmpSigningKey = DIDDao_Impl.this.converters.toDidKey(signingKeyStr);
                        String updateKeyStr = _cursor.getString(_cursorIndexOfUpdateKey);
                        CHDIDKey tmpUpdateKey = DIDDao_Impl.this.converters.toDidKey(updateKeyStr);
                        String recoveryKeyStr = _cursor.getString(_cursorIndexOfRecoveryKey);
                        CHDIDKey tmpRecoveryKey = DIDDao_Impl.this.converters.toDidKey(recoveryKeyStr);
                        _result = new CHDID(tmpShortIdentifier, tmpLongIdentifier, tmpUserIdentifier, tmpEcEncryptionKey, tmpRsaEncryptionKey, tmpSigningKey, tmpUpdateKey, tmpRecoveryKey);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here, because the callable runs again on every
                    // table change and needs the same bound statement each time.
                    _cursor.close();
                }
            }

            // Releasing the statement is put off until this callable object is finalized, since
            // the statement must outlive every re-run of the query.
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
