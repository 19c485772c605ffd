/*
 * Deletes the rows matching one record identifier through the DAO's shared statement inside a
 * transaction. Both identifier and dao must be set before call(), and the statement is released in
 * finally.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;

// Deletes the record with the given identifier in a transaction and returns the number of deleted rows.
class DeleteRecordByIdentifierCallable implements Callable<Integer> {
  Identifier identifier;

  EncryptedFHIRRRecordDao_Impl dao;

  @Override
  public Integer call() {
    final SupportSQLiteStatement _stmt = dao.deleteByIdentifierStatement.acquire();
    String _tmp;
    _tmp = dao.recordIdentifierConverter.serializeIdentifier(identifier);
    // A null serialized identifier binds NULL; because the statement compares with '=', nothing is
    // then deleted and the result is 0.
    if (_tmp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, _tmp);
    }
    dao.database.beginTransaction();
    try {
      final Integer _result = _stmt.executeUpdateDelete();
      dao.database.setTransactionSuccessful();
      return _result;
    } finally {
      dao.database.endTransaction();
      dao.deleteByIdentifierStatement.release(_stmt);
    }
  }
}
