/*
 * Saves and removes batches of inter-app notification subscriptions in a single table. The
 * constructor compiles two statement adapters against the database. One inserts the four columns
 * of a subscription. The other deletes a row by its serialized identifier. Both suspending methods
 * hand their work to Room's coroutine executor as writes and wrap the whole list in one
 * transaction, so a failure on any element leaves the table as it was before the call.
 */
package org.bralaren.android.phr.data.interapp.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.ConnectionIdentifierConverter;
import org.bralaren.android.phr.data.InterappNotificationSubscriptionIdentifierConverter;
import org.bralaren.android.phr.data.databases.Converters;
import org.bralaren.android.phr.data.interapp.models.InterappNotificationSubscription;

/**
 * Room implementation of InterappNotificationSubscriptionDao, written by hand in the form of the
 * other DAO implementations. The notification type is stored as its integer code.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InterappNotificationSubscriptionDao_Impl implements InterappNotificationSubscriptionDao {
  // The database that both adapters compile against and that each method opens its transaction on.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<InterappNotificationSubscription> __insertionAdapterOfInterappNotificationSubscription;

  private final EntityDeletionOrUpdateAdapter<InterappNotificationSubscription> __deletionAdapterOfInterappNotificationSubscription;

  // The converters are shared by both adapters' bind methods. They turn typed identifiers into
  // strings and dates into longs at bind time.
  private final InterappNotificationSubscriptionIdentifierConverter __interappNotificationSubscriptionIdentifierConverter = new InterappNotificationSubscriptionIdentifierConverter();

  private final ConnectionIdentifierConverter __connectionIdentifierConverter = new ConnectionIdentifierConverter();

  private final Converters __converters = new Converters();

  public InterappNotificationSubscriptionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInterappNotificationSubscription = new EntityInsertionAdapter<InterappNotificationSubscription>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a row that breaks a table constraint makes the insert throw instead of
        // replacing or skipping the row. The transaction in insertSubscriptions then rolls back
        // the rest of the batch.
        return "INSERT OR ABORT INTO `interapp_notification_subscription_table` (`identifier`,`connection_id`,`notification_type`,`create_date`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InterappNotificationSubscription value) {
        // Placeholders follow the column list order: 1 identifier, 2 connection, 3 notification
        // type, 4 create date. A null converter result is bound as SQL NULL, so null never reaches
        // bindString or bindLong.
        final String _tmp = __interappNotificationSubscriptionIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1 = __connectionIdentifierConverter.serializeIdentifier(value.getConnectionId());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        // The Integer code is unboxed and widened to long, because SQLite statements bind integers
        // only as 64-bit values.
        final Integer _tmp_2 = __converters.notificationTypeToInteger(value.getNotificationType());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        final Long _tmp_3 = __converters.dateToLong(value.getCreateDate());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
        }
      }
    };
    this.__deletionAdapterOfInterappNotificationSubscription = new EntityDeletionOrUpdateAdapter<InterappNotificationSubscription>(__db) {
      @Override
      public String createQuery() {
        // Only the identifier is bound, so every other field of the passed subscription is ignored
        // when matching the row to delete.
        return "DELETE FROM `interapp_notification_subscription_table` WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InterappNotificationSubscription value) {
        final String _tmp = __interappNotificationSubscriptionIdentifierConverter.serializeIdentifier(value.getIdentifier());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
      }
    };
  }

  @Override
  public Object insertSubscriptions(final List<InterappNotificationSubscription> subscriptions,
      final Continuation<? super Unit> continuation) {
    // Passing true marks the call as a transactional write, so Room runs the Callable on its
    // transaction executor and not on the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The list is inserted row by row inside the open transaction. If any row throws,
          // setTransactionSuccessful is skipped and endTransaction rolls back every earlier row of
          // the list.
          __insertionAdapterOfInterappNotificationSubscription.insert(subscriptions);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteSubscriptions(final List<InterappNotificationSubscription> subscriptions,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple returns the number of rows deleted, and that count is discarded here. A
          // subscription with no matching row deletes nothing and raises no error.
          __deletionAdapterOfInterappNotificationSubscription.handleMultiple(subscriptions);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
