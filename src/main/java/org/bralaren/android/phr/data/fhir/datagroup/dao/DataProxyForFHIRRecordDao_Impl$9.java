/*
 * Runs the dao's prepared two-argument delete with a data group identifier and a record
 * identifier, inside a transaction, and returns the number of affected rows.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;

class DataProxyForFHIRRecordDao_Impl$9 implements Callable<Integer> {
            Identifier dataGroupIdentifier;
            Identifier recordIdentifier;
            DataProxyForFHIRRecordDao_Impl dao;

            @Override
            public Integer call() {
                // Acquired from the dao and released in the finally block only after the
                // transaction has ended.
                final SupportSQLiteStatement _stmt = dao.__preparedStmtOfDeleteByDataGroupAndRecordStatement.acquire();
                int _argIndex = 1;
                final String _tmp;
                // Argument 1 is the data group id, serialized by the read data group converter; a
                // null result is bound as SQL NULL.
                _tmp = dao.__readDataGroupIdentifierConverter.serializeIdentifier(dataGroupIdentifier);
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, _tmp);
                }
                _argIndex = 2;
                final String _tmp_1;
                // Argument 2 is the record id; the binding order must match the placeholder order
                // in the statement's SQL.
                _tmp_1 = dao.__recordIdentifierConverter.serializeIdentifier(recordIdentifier);
                if (_tmp_1 == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, _tmp_1);
                }
                dao.__db.beginTransaction();
                try {
                    final Integer _result = _stmt.executeUpdateDelete();
                    // If executeUpdateDelete throws, this is skipped and endTransaction rolls the
                    // delete back.
                    dao.__db.setTransactionSuccessful();
                    return _result;
                } finally {
                    dao.__db.endTransaction();
                    dao.__preparedStmtOfDeleteByDataGroupAndRecordStatement.release(_stmt);
                }
            }
        }
