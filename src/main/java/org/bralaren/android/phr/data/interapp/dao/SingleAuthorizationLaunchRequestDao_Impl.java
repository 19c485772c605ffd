/*
 * Stores and loads single authorization launch request records in one SQLite table through Room. A
 * set of converter objects turns each model field into a column value and back. Inserts and
 * updates pass the entity to prepared-statement adapters inside a write transaction.
 * findByIdentifier runs a one-row select and rebuilds the model from the cursor. All three calls
 * run through CoroutinesRoom.execute with the caller's continuation, and each opens a child
 * tracing span when a parent span is active. The bind code must keep the column order of the SQL
 * text, and the read code must use the table's column names.
 */
package org.bralaren.android.phr.data.interapp.dao;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.EncryptedSHLIdentifierConverter;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.SingleAuthorizationLaunchRequestIdentifierConverter;
import org.bralaren.android.phr.data.VerifiableCredentialIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation;
import org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest;

/**
 * Implements SingleAuthorizationLaunchRequestDao on one RoomDatabase. The converter fields and
 * both adapters are created once in the constructor and shared by every call, so they carry no
 * per-call state.
 */
public final class SingleAuthorizationLaunchRequestDao_Impl implements SingleAuthorizationLaunchRequestDao {
    private final Converters converters;
    private final EncryptedSHLIdentifierConverter encryptedShlIdentifierConverter;
    private final SingleAuthorizationLaunchRequestIdentifierConverter launchRequestIdentifierConverter;
    private final RoomDatabase database;
    /**
     * Used only by update. It runs the UPDATE statement built in the constructor, so it rewrites
     * the whole row whose identifier matches the entity's identifier.
     */
    private final EntityDeletionOrUpdateAdapter<SingleAuthorizationLaunchRequest> deletionOrUpdateAdapter;
    /**
     * Used only by insert. It runs the INSERT OR ABORT statement, so adding a row that breaks a
     * table constraint makes the statement throw instead of replacing the existing row.
     */
    private final EntityInsertionAdapter<SingleAuthorizationLaunchRequest> insertionAdapter;
    private final SingleAuthorizationLaunchRequest.State.Converter stateConverter;
    private final VerifiableCredentialIdentifierConverter verifiableCredentialIdentifierConverter;

    /**
     * Returns an empty list. The converters this class needs are built in the constructor rather
     * than supplied from outside.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Builds every converter before the adapters. The adapters' bind methods read these fields
     * through the outer instance each time they run, so the fields must be set first.
     */
    public SingleAuthorizationLaunchRequestDao_Impl(RoomDatabase database) {
        this.launchRequestIdentifierConverter = new SingleAuthorizationLaunchRequestIdentifierConverter();
        this.converters = new Converters();
        this.stateConverter = new SingleAuthorizationLaunchRequest.State.Converter();
        this.verifiableCredentialIdentifierConverter = new VerifiableCredentialIdentifierConverter();
        this.encryptedShlIdentifierConverter = new EncryptedSHLIdentifierConverter();
        this.database = database;
        // Room compiles the text from createQuery and reuses that statement, rebinding the
        // entity's values on each insert.
        this.insertionAdapter = new EntityInsertionAdapter<SingleAuthorizationLaunchRequest>(database) {
            @Override
            protected String createQuery() {
                // The nine placeholders follow the column list in order. The bind method below
                // fills positions 1 to 9 in exactly that order, so adding or moving a column means
                // changing both together.
                return "INSERT OR ABORT INTO `single_authorization_launch_request_table` (`identifier`,`app_id`,`requested_vc_types`,`client_application_validation`,`encryption_public_key_bytes`,`expiration`,`state`,`shared_vc_record_ids`,`shared_shl_record_ids`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // Fills each placeholder from one entity field. When a converter returns null, it
            // binds SQL NULL; otherwise it binds the converted value. For example, a null result
            // from dateToLong for the expiration leaves column 6 NULL, and reading that row back
            // later fails at the date check in findByIdentifier.
            @Override
            protected void bind(SupportSQLiteStatement statement, SingleAuthorizationLaunchRequest entity) {
                SingleAuthorizationLaunchRequestIdentifierConverter singleAuthorizationLaunchRequestIdentifierConverter;
                Converters converters;
                SingleAuthorizationLaunchRequest.State.Converter converter;
                VerifiableCredentialIdentifierConverter verifiableCredentialIdentifierConverter;
                EncryptedSHLIdentifierConverter encryptedSHLIdentifierConverter;
                singleAuthorizationLaunchRequestIdentifierConverter = SingleAuthorizationLaunchRequestDao_Impl.this.launchRequestIdentifierConverter;
                // The identifier goes through the launch request converter, and a null result is
                // stored as NULL rather than raising an error.
                String identifierString = singleAuthorizationLaunchRequestIdentifierConverter.serializeIdentifier(entity.getIdentifier());
                if (identifierString == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, identifierString);
                }
                // The app id is bound directly with no null branch, so this code expects the model
                // to always provide one.
                statement.bindString(2, entity.getAppId());
                converters = SingleAuthorizationLaunchRequestDao_Impl.this.converters;
                // The requested types are stored as a JSON array of strings, and read back
                // into a set of strings.
                String stringSetToJson = Converters.Companion.listToJson(new java.util.ArrayList<String>(entity.getVcTypes()));
                if (stringSetToJson == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, stringSetToJson);
                }
                converters = SingleAuthorizationLaunchRequestDao_Impl.this.converters;
                String clientApplicationValidationToString = converters.validationToString(entity.getClientApplicationValidation());
                if (clientApplicationValidationToString == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, clientApplicationValidationToString);
                }
                // The key bytes are bound as a blob with no null branch, and getBlob reads them
                // back the same way.
                statement.bindBlob(5, entity.getEncryptionPublicKeyBytes());
                converters = SingleAuthorizationLaunchRequestDao_Impl.this.converters;
                // The expiration is stored as the Long from dateToLong, so the column holds an
                // integer rather than text.
                Long dateToLong = converters.dateToLong(entity.getExpiration());
                if (dateToLong == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, dateToLong.longValue());
                }
                converter = SingleAuthorizationLaunchRequestDao_Impl.this.stateConverter;
                String stateString = converter.stateName(entity.getState());
                if (stateString == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, stateString);
                }
                verifiableCredentialIdentifierConverter = SingleAuthorizationLaunchRequestDao_Impl.this.verifiableCredentialIdentifierConverter;
                // The shared credential and link identifier lists are each stored as one string. A
                // null result becomes NULL, and findByIdentifier accepts NULL here without
                // throwing.
                String sharedVcIds = Converters.Companion.listToJson(entity.getSharedVCIds());
                if (sharedVcIds == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, sharedVcIds);
                }
                encryptedSHLIdentifierConverter = SingleAuthorizationLaunchRequestDao_Impl.this.encryptedShlIdentifierConverter;
                String sharedShlIds = Converters.Companion.listToJson(entity.getSharedSHLIds());
                if (sharedShlIds == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, sharedShlIds);
                }
            }
        };
        // Room uses the same adapter type for deletes and updates. Here createQuery supplies an
        // UPDATE, so handle performs an update.
        this.deletionOrUpdateAdapter = new EntityDeletionOrUpdateAdapter<SingleAuthorizationLaunchRequest>(database) {
            @Override
            protected String createQuery() {
                // There are ten placeholders: nine SET values in insert order, then the WHERE key.
                // The WHERE clause uses = rather than IS, so a NULL key bound at position 10
                // matches no row and the update changes nothing.
                return "UPDATE OR ABORT `single_authorization_launch_request_table` SET `identifier` = ?,`app_id` = ?,`requested_vc_types` = ?,`client_application_validation` = ?,`encryption_public_key_bytes` = ?,`expiration` = ?,`state` = ?,`shared_vc_record_ids` = ?,`shared_shl_record_ids` = ? WHERE `identifier` = ?";
            }

            // Positions 1 to 9 are bound exactly as in the insert adapter, and position 10 is
            // bound to the key. Both keys come from the same entity identifier. For a request with
            // identifier X, the statement rewrites row X, sets identifier to X again, and so never
            // moves a row to a new key.
            @Override
            protected void bind(SupportSQLiteStatement statement, SingleAuthorizationLaunchRequest entity) {
                SingleAuthorizationLaunchRequestIdentifierConverter singleAuthorizationLaunchRequestIdentifierConverter;
                Converters converters;
                SingleAuthorizationLaunchRequest.State.Converter converter;
                VerifiableCredentialIdentifierConverter verifiableCredentialIdentifierConverter;
                EncryptedSHLIdentifierConverter encryptedSHLIdentifierConverter;
                singleAuthorizationLaunchRequestIdentifierConverter = SingleAuthorizationLaunchRequestDao_Impl.this.launchRequestIdentifierConverter;
                String identifierString = singleAuthorizationLaunchRequestIdentifierConverter.serializeIdentifier(entity.getIdentifier());
                if (identifierString == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, identifierString);
                }
                statement.bindString(2, entity.getAppId());
                converters = SingleAuthorizationLaunchRequestDao_Impl.this.converters;
                String stringSetToJson = Converters.Companion.listToJson(new java.util.ArrayList<String>(entity.getVcTypes()));
                if (stringSetToJson == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, stringSetToJson);
                }
                converters = SingleAuthorizationLaunchRequestDao_Impl.this.converters;
                String clientApplicationValidationToString = converters.validationToString(entity.getClientApplicationValidation());
                if (clientApplicationValidationToString == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, clientApplicationValidationToString);
                }
                statement.bindBlob(5, entity.getEncryptionPublicKeyBytes());
                converters = SingleAuthorizationLaunchRequestDao_Impl.this.converters;
                Long dateToLong = converters.dateToLong(entity.getExpiration());
                if (dateToLong == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, dateToLong.longValue());
                }
                converter = SingleAuthorizationLaunchRequestDao_Impl.this.stateConverter;
                String stateString = converter.stateName(entity.getState());
                if (stateString == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, stateString);
                }
                verifiableCredentialIdentifierConverter = SingleAuthorizationLaunchRequestDao_Impl.this.verifiableCredentialIdentifierConverter;
                String sharedVcIds = Converters.Companion.listToJson(entity.getSharedVCIds());
                if (sharedVcIds == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, sharedVcIds);
                }
                encryptedSHLIdentifierConverter = SingleAuthorizationLaunchRequestDao_Impl.this.encryptedShlIdentifierConverter;
                String sharedShlIds = Converters.Companion.listToJson(entity.getSharedSHLIds());
                if (sharedShlIds == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, sharedShlIds);
                }
                // The identifier is converted a second time for the WHERE parameter. Any change to
                // how position 1 is converted must also be made here, or the key written and the
                // key matched could differ.
                Identifier identifier = entity.getIdentifier();
                singleAuthorizationLaunchRequestIdentifierConverter = SingleAuthorizationLaunchRequestDao_Impl.this.launchRequestIdentifierConverter;
                String whereIdentifierString = singleAuthorizationLaunchRequestIdentifierConverter.serializeIdentifier(identifier);
                if (whereIdentifierString == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, whereIdentifierString);
                }
            }
        };
    }

    /**
     * Binds the identifier, then lets CoroutinesRoom.execute run the query off the caller's thread
     * with cancellation support. It returns the first matching request, or null when no row
     * matches.
     */
    @Override
    public Object findByIdentifier(Identifier identifier, Continuation continuation) {
        // LIMIT 1 together with the single moveToFirst below means that at most one row is read,
        // even if several rows share an identifier.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM single_authorization_launch_request_table WHERE identifier is ? LIMIT 1", 1);
        String identifierString = this.launchRequestIdentifierConverter.serializeIdentifier(identifier);
        // When the identifier converts to null, NULL is bound. Because the query uses IS rather
        // than =, that matches rows whose identifier column is NULL, not zero rows.
        if (identifierString == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, identifierString);
        }
        // Room uses this signal to cancel the running cursor query if the calling coroutine is
        // cancelled.
        final CancellationSignal createCancellationSignal = DBUtil.createCancellationSignal();
        // The false argument means this read is not wrapped in a transaction. The Callable runs
        // the query and maps the row into a model object.
        return CoroutinesRoom.execute(this.database, false, createCancellationSignal, new Callable<SingleAuthorizationLaunchRequest>() {
            @Override
            public SingleAuthorizationLaunchRequest call() {
                SingleAuthorizationLaunchRequestIdentifierConverter singleAuthorizationLaunchRequestIdentifierConverter;
                Converters converters;
                Converters converters2;
                Converters converters3;
                SingleAuthorizationLaunchRequest.State.Converter converter;
                VerifiableCredentialIdentifierConverter verifiableCredentialIdentifierConverter;
                EncryptedSHLIdentifierConverter encryptedSHLIdentifierConverter;
                ISpan childSpan;
                SingleAuthorizationLaunchRequest singleAuthorizationLaunchRequest;
                // Trace the query as a child of the currently active Sentry span, if any
                ISpan activeSpan = Sentry.getSpan();
                if (activeSpan != null) {
                    childSpan = activeSpan.startChild("db.sql.room", "org.bralaren.android.phr.data.interapp.dao.SingleAuthorizationLaunchRequestDao");
                } else {
                    childSpan = null;
                }
                // The cursor is opened without an enclosing transaction. The finally block closes
                // it on every path, including the exceptions thrown by the null checks below.
                Cursor query = DBUtil.query(SingleAuthorizationLaunchRequestDao_Impl.this.database, acquire, false, null);
                try {
                    // Column positions are looked up by name rather than assumed, because SELECT *
                    // returns the table's own column order. The call throws if any named column is
                    // missing.
                    int identifierIndex = CursorUtil.getColumnIndexOrThrow(query, "identifier");
                    int appIdIndex = CursorUtil.getColumnIndexOrThrow(query, "app_id");
                    int requestedVcTypesIndex = CursorUtil.getColumnIndexOrThrow(query, "requested_vc_types");
                    int clientApplicationValidationIndex = CursorUtil.getColumnIndexOrThrow(query, "client_application_validation");
                    int encryptionPublicKeyBytesIndex = CursorUtil.getColumnIndexOrThrow(query, "encryption_public_key_bytes");
                    int expirationIndex = CursorUtil.getColumnIndexOrThrow(query, "expiration");
                    int stateIndex = CursorUtil.getColumnIndexOrThrow(query, "state");
                    int sharedVcRecordIdsIndex = CursorUtil.getColumnIndexOrThrow(query, "shared_vc_record_ids");
                    int sharedShlRecordIdsIndex = CursorUtil.getColumnIndexOrThrow(query, "shared_shl_record_ids");
                    // No row gives null. A row gives a request only if every required field
                    // converts to a non-null value.
                    if (query.moveToFirst()) {
                        String storedIdentifier = query.isNull(identifierIndex) ? null : query.getString(identifierIndex);
                        singleAuthorizationLaunchRequestIdentifierConverter = SingleAuthorizationLaunchRequestDao_Impl.this.launchRequestIdentifierConverter;
                        Identifier requestIdentifier = singleAuthorizationLaunchRequestIdentifierConverter.deserializeIdentifier(storedIdentifier);
                        // Each required field is checked after conversion. A NULL column, or a
                        // value its converter cannot turn into a non-null result, makes the whole
                        // read throw IllegalStateException instead of returning a partial request.
                        if (requestIdentifier == null) {
                            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.Identifier<org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest>', but it was NULL.");
                        }
                        // The app id and key blob are read without an isNull check. This mirrors
                        // the bind side, which never writes NULL for those two columns.
                        String appId = query.getString(appIdIndex);
                        String requestedVcTypesJson = query.isNull(requestedVcTypesIndex) ? null : query.getString(requestedVcTypesIndex);
                        converters = SingleAuthorizationLaunchRequestDao_Impl.this.converters;
                        // The column holds the JSON array written by the insert; it is read back as a set.
                        Set<String> fhirRecordTypeSet = requestedVcTypesJson == null ? null : new java.util.HashSet<String>(Converters.Companion.toListOfStrings(requestedVcTypesJson));
                        if (fhirRecordTypeSet == null) {
                            throw new IllegalStateException("Expected NON-NULL 'java.util.Set<java.lang.String>', but it was NULL.");
                        }
                        String clientApplicationValidationString = query.isNull(clientApplicationValidationIndex) ? null : query.getString(clientApplicationValidationIndex);
                        converters2 = SingleAuthorizationLaunchRequestDao_Impl.this.converters;
                        ClientApplicationValidation clientApplicationValidation = converters2.toValidation(clientApplicationValidationString);
                        if (clientApplicationValidation == null) {
                            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation', but it was NULL.");
                        }
                        byte[] blob = query.getBlob(encryptionPublicKeyBytesIndex);
                        Long valueOf = query.isNull(expirationIndex) ? null : Long.valueOf(query.getLong(expirationIndex));
                        converters3 = SingleAuthorizationLaunchRequestDao_Impl.this.converters;
                        Date longToDate = converters3.toDate(valueOf);
                        if (longToDate == null) {
                            throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
                        }
                        String stateString = query.isNull(stateIndex) ? null : query.getString(stateIndex);
                        converter = SingleAuthorizationLaunchRequestDao_Impl.this.stateConverter;
                        SingleAuthorizationLaunchRequest.State state = converter.parseState(stateString);
                        if (state == null) {
                            throw new IllegalStateException("Expected NON-NULL 'org.bralaren.android.phr.data.interapp.models.SingleAuthorizationLaunchRequest.State', but it was NULL.");
                        }
                        String sharedVcIdsJson = query.isNull(sharedVcRecordIdsIndex) ? null : query.getString(sharedVcRecordIdsIndex);
                        verifiableCredentialIdentifierConverter = SingleAuthorizationLaunchRequestDao_Impl.this.verifiableCredentialIdentifierConverter;
                        // The two shared identifier lists are not null-checked, so whatever
                        // toIdentifierList returns, null included, is passed into the model as is.
                        List sharedVcIds = Converters.Companion.toListOfStrings(sharedVcIdsJson);
                        String sharedShlIdsJson = query.isNull(sharedShlRecordIdsIndex) ? null : query.getString(sharedShlRecordIdsIndex);
                        encryptedSHLIdentifierConverter = SingleAuthorizationLaunchRequestDao_Impl.this.encryptedShlIdentifierConverter;
                        // The constructor arguments follow the column order: identifier, app id,
                        // types, validation, key bytes, expiration, state, then the two shared
                        // lists.
                        singleAuthorizationLaunchRequest = new SingleAuthorizationLaunchRequest(requestIdentifier, appId, fhirRecordTypeSet, clientApplicationValidation, blob, longToDate, state, sharedVcIds, Converters.Companion.toListOfStrings(sharedShlIdsJson));
                    } else {
                        singleAuthorizationLaunchRequest = null;
                    }
                    return singleAuthorizationLaunchRequest;
                } finally {
                    // Cleanup runs in this order: close the cursor, finish the span if one was
                    // opened, then release the pooled query. The query is released last, after the
                    // cursor that used it is closed.
                    query.close();
                    if (childSpan != null) {
                        childSpan.finish();
                    }
                    // Returns the query object to Room's pool. It must not be used after this
                    // point, which is why the bound query is built fresh on each call.
                    acquire.release();
                }
            }
        }, continuation);
    }

    /**
     * Writes every column of the stored row that matches the entity's identifier, inside one
     * transaction. A missing row is not an error: handle then changes nothing, and its count is
     * ignored.
     */
    @Override
    public Object update(final SingleAuthorizationLaunchRequest singleAuthorizationLaunchRequest, Continuation continuation) {
        // The true argument asks Room to run the block as a write transaction. The block below
        // also begins and ends its own transaction explicitly.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                RoomDatabase roomDatabase;
                EntityDeletionOrUpdateAdapter entityDeletionOrUpdateAdapter;
                RoomDatabase roomDatabase2;
                RoomDatabase roomDatabase3;
                ISpan activeSpan = Sentry.getSpan();
                ISpan childSpan = activeSpan != null ? activeSpan.startChild("db.sql.room", "org.bralaren.android.phr.data.interapp.dao.SingleAuthorizationLaunchRequestDao") : null;
                roomDatabase = SingleAuthorizationLaunchRequestDao_Impl.this.database;
                // The work runs between beginTransaction and endTransaction. If handle throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the change back.
                roomDatabase.beginTransaction();
                try {
                    entityDeletionOrUpdateAdapter = SingleAuthorizationLaunchRequestDao_Impl.this.deletionOrUpdateAdapter;
                    entityDeletionOrUpdateAdapter.handle(singleAuthorizationLaunchRequest);
                    roomDatabase3 = SingleAuthorizationLaunchRequestDao_Impl.this.database;
                    // Marks the transaction to commit, and only runs after handle returns
                    // normally. The span status on the next line is set only on this path, while
                    // finish in the finally block runs either way.
                    roomDatabase3.setTransactionSuccessful();
                    if (childSpan != null) {
                        childSpan.setStatus(SpanStatus.OK);
                    }
                    return Unit.INSTANCE;
                } finally {
                    roomDatabase2 = SingleAuthorizationLaunchRequestDao_Impl.this.database;
                    // Commits or rolls back depending on whether setTransactionSuccessful was
                    // reached. Because this is in the finally block, it also runs when the write
                    // throws.
                    roomDatabase2.endTransaction();
                    if (childSpan != null) {
                        childSpan.finish();
                    }
                }
            }
        }, continuation);
    }

    /**
     * Adds a new row for the request inside one transaction. A constraint conflict makes the OR
     * ABORT insert throw, and the transaction then ends without being marked successful.
     */
    @Override
    public Object insert(final SingleAuthorizationLaunchRequest singleAuthorizationLaunchRequest, Continuation continuation) {
        // Uses the same transaction and span pattern as update. Only the adapter call differs.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                RoomDatabase roomDatabase;
                EntityInsertionAdapter entityInsertionAdapter;
                RoomDatabase roomDatabase2;
                RoomDatabase roomDatabase3;
                ISpan activeSpan = Sentry.getSpan();
                ISpan childSpan = activeSpan != null ? activeSpan.startChild("db.sql.room", "org.bralaren.android.phr.data.interapp.dao.SingleAuthorizationLaunchRequestDao") : null;
                roomDatabase = SingleAuthorizationLaunchRequestDao_Impl.this.database;
                roomDatabase.beginTransaction();
                try {
                    entityInsertionAdapter = SingleAuthorizationLaunchRequestDao_Impl.this.insertionAdapter;
                    // Binds the nine values through the insertion adapter and runs the statement.
                    // Nothing has been committed until setTransactionSuccessful and endTransaction
                    // both run.
                    entityInsertionAdapter.insert(singleAuthorizationLaunchRequest);
                    roomDatabase3 = SingleAuthorizationLaunchRequestDao_Impl.this.database;
                    roomDatabase3.setTransactionSuccessful();
                    if (childSpan != null) {
                        childSpan.setStatus(SpanStatus.OK);
                    }
                    return Unit.INSTANCE;
                } finally {
                    roomDatabase2 = SingleAuthorizationLaunchRequestDao_Impl.this.database;
                    roomDatabase2.endTransaction();
                    if (childSpan != null) {
                        childSpan.finish();
                    }
                }
            }
        }, continuation);
    }
}
