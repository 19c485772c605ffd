package org.bralaren.android.phr.data.user;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

class UserDao_Impl$12 implements Callable<Integer> {
  RoomSQLiteQuery statement;
  UserDao_Impl dao;

  // Returns the first column of the first row as an integer, or null when there is none.
  @Override
  public Integer call() throws Exception {
    RoomDatabase database = dao.database;
    RoomSQLiteQuery query = statement;
    Cursor cursor = DBUtil.query(database, query, false, null);

    noResult: {
      Integer result;
      try {
        // A NULL first column also gives null rather than 0.
        if (!cursor.moveToFirst() || cursor.isNull(0)) {
          break noResult;
        }

        result = cursor.getInt(0);
      } finally {
        cursor.close();
        statement.release();
      }

      return result;
    }

    return null;
  }
}
