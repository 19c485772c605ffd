/*
 * Runs the dao's prepared delete statement with one data group identifier bound as its only
 * argument, inside a transaction, and returns the count of affected rows.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;

class DataProxyForFHIRRecordDao_Impl$8 implements Callable<Integer> {
            Identifier identifier;
            DataProxyForFHIRRecordDao_Impl dao;

            @Override
            public Integer call() {
                // The statement acquired here is handed back in the finally block, after the
                // transaction ends.
                final SupportSQLiteStatement _stmt = dao.__preparedStmtOfDeleteByDataGroupStatement.acquire();
                int _argIndex = 1;
                final String _tmp;
                _tmp = dao.__readDataGroupIdentifierConverter.serializeIdentifier(identifier);
                // A null serialized identifier is bound as SQL NULL rather than skipped.
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, _tmp);
                }
                dao.__db.beginTransaction();
                try {
                    final Integer _result = _stmt.executeUpdateDelete();
                    // Marked successful only after the delete returns; if it throws,
                    // endTransaction rolls the change back.
                    dao.__db.setTransactionSuccessful();
                    return _result;
                } finally {
                    dao.__db.endTransaction();
                    dao.__preparedStmtOfDeleteByDataGroupStatement.release(_stmt);
                }
            }
        }
