/*
 * Runs a stored query against the DAO's database and turns every returned row of user_table
 * columns into a User, returning them as a list. Both fields must be set before call runs. call
 * closes its cursor but leaves the query open. The query is released only when this object is
 * finalized, so call can run more than once on the same statement.
 */
package org.bralaren.android.phr.data.user;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.bralaren.android.phr.data.Identifier;

class UserDao_Impl$13 implements Callable<List<User>> {
  RoomSQLiteQuery statement;
  UserDao_Impl dao;

  @Override
  public List<User> call() throws Exception {
    Cursor cursor = DBUtil.query(dao.database, statement, false, null);
    List<User> users;
    try {
      // Columns are looked up by name, so their order in the result does not matter. If any of the
      // nine columns is missing, the lookup throws before a single row is read.
      int identifierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "identifier");
      int givenNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "given_name");
      int familyNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "family_name");
      int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "display_name");
      int dateOfBirthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date_of_birth");
      int dateAddedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date_added");
      int genderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
      int isPrimaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_primary");
      int isCurrentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_current");
      // The list is presized from the row count. A result with no rows gives an empty list, never
      // null.
      users = new ArrayList<>(cursor.getCount());

      while (cursor.moveToNext()) {
        String identifierValue = cursor.getString(identifierIndex);
        Identifier identifier = dao.identifierConverter.deserializeIdentifier(identifierValue);
        String givenName = cursor.getString(givenNameIndex);
        String familyName = cursor.getString(familyNameIndex);
        String displayName = cursor.getString(displayNameIndex);
        // getLong returns a primitive and cannot express SQL NULL, so isNull is checked first.
        // That way a missing date reaches toDate as null instead of as a number.
        Long dateOfBirthValue;
        if (cursor.isNull(dateOfBirthIndex)) {
          dateOfBirthValue = null;
        } else {
          dateOfBirthValue = cursor.getLong(dateOfBirthIndex);
        }

        Date dateOfBirth = dao.converters.toDate(dateOfBirthValue);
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
        // Any nonzero stored value counts as true, so a stored 2 reads as true and only 0 reads as
        // false.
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
        users.add(user);
      }
    } finally {
      cursor.close();
    }

    return users;
  }

  @Override
  protected void finalize() {
    // Releasing the statement here rather than in call keeps it bound and usable for repeated
    // calls.
    statement.release();
  }
}
