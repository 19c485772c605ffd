/*
 * Runs a stored query against the DAO's database and turns only the first row, if there is one,
 * into a User. It returns null when the result is empty. Both fields must be set before call runs.
 * The query itself is released only when this object is finalized, so call can run repeatedly.
 */
package org.bralaren.android.phr.data.user;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.Date;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;

class UserDao_Impl$15 implements Callable<User> {
  RoomSQLiteQuery statement;
  UserDao_Impl dao;

  @Override
  public User call() throws Exception {
    RoomDatabase database = dao.database;
    RoomSQLiteQuery query = statement;
    Cursor cursor = DBUtil.query(database, query, false, null);
    try {
      // Indexes are resolved by column name before the cursor moves, so a result that lacks any of
      // these columns throws even when it has no rows.
      int identifierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "identifier");
      int givenNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "given_name");
      int familyNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "family_name");
      int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
      int dateOfBirthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date_of_birth");
      int dateAddedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date_added");
      int genderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
      int isPrimaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_primary");
      int isCurrentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_current");
      User result;
      // Rows after the first are ignored. If the query yields two users, only the one the cursor
      // reaches first is mapped.
      if (cursor.moveToFirst()) {
        String identifierValue = cursor.getString(identifierIndex);
        Identifier identifier = dao.identifierConverter.deserializeIdentifier(identifierValue);
        String givenName = cursor.getString(givenNameIndex);
        String familyName = cursor.getString(familyNameIndex);
        String displayName = cursor.getString(displayNameIndex);
        Long dateOfBirthValue;
        if (cursor.isNull(dateOfBirthIndex)) {
          dateOfBirthValue = null;
        } else {
          dateOfBirthValue = cursor.getLong(dateOfBirthIndex);
        }

        Date dateOfBirth = dao.converters.toDate(dateOfBirthValue);
        // A NULL date_added is kept as null rather than read with getLong, so toDate receives null
        // for it.
        Long dateAddedValue;
        if (cursor.isNull(dateAddedIndex)) {
          dateAddedValue = null;
        } else {
          dateAddedValue = cursor.getLong(dateAddedIndex);
        }

        Date dateAdded = dao.converters.toDate(dateAddedValue);
        String genderValue = cursor.getString(genderIndex);
        User.GenderSelection gender = dao.genderConverter.fromValue(genderValue);
        boolean isPrimary;
        // Flags are stored as integers: 0 maps to false, and any other value maps to true.
        if (cursor.getInt(isPrimaryIndex) != 0) {
          isPrimary = true;
        } else {
          isPrimary = false;
        }

        boolean isCurrent;
        if (cursor.getInt(isCurrentIndex) != 0) {
          isCurrent = true;
        } else {
          isCurrent = false;
        }

        User user = new User(identifier, givenName, familyName, displayName, dateOfBirth, dateAdded, gender, isPrimary, isCurrent);
        result = user;
      } else {
        // Returning inside the try still runs the finally block, so the cursor is closed on this
        // empty-result path too.
        return null;
      }

      return result;
    } finally {
      cursor.close();
    }
  }

  @Override
  protected void finalize() {
    statement.release();
  }
}
