/*
 * Stores users in a Room table and guards the rule of one primary and one current user. Each open
 * wrapper runs its reads, checks and writes inside database.runInTransaction, calling the suspend
 * queries through runBlocking so they commit or roll back as one. A broken rule is thrown as a
 * UserConsistencyException subtype, which aborts the transaction. The LIMIT 1 list queries are
 * reduced to one nullable or Optional user.
 */
package org.bralaren.android.phr.data.user

import android.database.sqlite.SQLiteConstraintException
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.Flowable
import io.reactivex.Maybe
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx2.awaitSingleOrNull
import kotlinx.coroutines.runBlocking
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.util.Optional
import org.bralaren.android.phr.util.filterConsecutiveDuplicates

@Dao
abstract class UserDao(private val database: RoomDatabase) {

    @Query("SELECT * FROM user_table ORDER BY date_added ASC")
    abstract fun getAllSortedByDate(): Flowable<List<User>>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insert(user: User)

    @Update
    abstract suspend fun update(user: User): Int

    /**
     * The flag conditions make this return 0 for a primary or current row, so deleteUser's rules
     * also hold in SQL.
     */
    @Query("DELETE FROM user_table WHERE identifier = :userId and is_primary = 0 and is_current = 0")
    abstract suspend fun deleteNonActiveById(userId: Identifier<User>): Int

    @Query("DELETE FROM user_table")
    abstract suspend fun deleteAll()

    /**
     * SQL IS compares like = but also treats two NULLs as equal.
     */
    @Query("SELECT * FROM user_table WHERE identifier is :userId LIMIT 1")
    abstract fun observeById(userId: Identifier<User>): Maybe<User>

    /**
     * A list lets an empty result, meaning no primary user, be emitted rather than skipped.
     */
    @Query("SELECT * FROM user_table WHERE is_primary = 1 LIMIT 1")
    abstract fun observePrimaryList(): Flowable<List<User>>

    @Query("SELECT * FROM user_table WHERE is_primary = 1 LIMIT 1")
    abstract suspend fun getPrimaryList(): List<User>


    /**
     * awaitSingleOrNull on the Maybe gives null when no row matches.
     */
    suspend fun getById(identifier: Identifier<User>): User? = observeById(identifier).awaitSingleOrNull()

    suspend fun getPrimary(): User? {
        return getPrimaryList().firstOrNull()
    }

    /**
     * The list stream passes through filterConsecutiveDuplicates, then its first row, or null for
     * an empty list, is wrapped in an Optional.
     */
    fun getPrimaryRx(): Flowable<Optional<User>> {
        return observePrimaryList().filterConsecutiveDuplicates().map {
            Optional.Companion.fromNullable(it.firstOrNull())
        }
    }

    @Query("SELECT * FROM user_table WHERE is_current = 1 LIMIT 1")
    abstract fun observeCurrentList(): Flowable<List<User>>

    @Query("SELECT * FROM user_table WHERE is_current = 1 LIMIT 1")
    abstract fun observeCurrent(): Flow<User?>

    @Query("SELECT * FROM user_table WHERE is_current = 1 LIMIT 1")
    @Transaction
    abstract suspend fun getCurrentInTransaction() : List<User>


    /**
     * Same reduction as getPrimary, over the transactional is_current query.
     */
    suspend fun getCurrent(): User? {
        return getCurrentInTransaction().firstOrNull()
    }

    fun getCurrentRx(): Flowable<Optional<User>> {
        return observeCurrentList().filterConsecutiveDuplicates().map {
            Optional.Companion.fromNullable(it.firstOrNull())
        }
    }

    /**
     * Returns the number of rows updated, 0 when no row has that identifier.
     */
    @Query("UPDATE user_table SET is_current = :current WHERE identifier = :userId")
    abstract suspend fun setCurrentFlag(userId: Identifier<User>, current: Boolean): Int

    // Clears the flag on the previous current user and sets it on the given one; returns the number of rows changed.
    open suspend fun setCurrentUser(identifier: Identifier<User>): Int {
        // Running both flag writes in one transaction keeps the table from being left with zero or
        // two current users if a step throws.
        return database.runInTransaction<Int> {
            runBlocking {
                val current =
                    getCurrent() ?: throw UserConsistencyException.CurrentUserException("Must have at least one current user")

                if (getById(identifier) == null) throw UserConsistencyException.UnknownUserException(
                    "User Must Exist"
                )

                // Already current: nothing is written and 0 returned. With A current and B
                // requested, A is cleared (1) and B set (1), giving 2.
                if (current.identifier == identifier) {
                    return@runBlocking 0
                }

                val cleared = setCurrentFlag(current.identifier, false)

                val updated = setCurrentFlag(identifier, true)

                return@runBlocking cleared + updated
            }
        }
    }

    open suspend fun updateUser(user: User): Int {
        return database.runInTransaction<Int> {
            runBlocking {
                val oldUser = getById(user.identifier) ?: run {
                    throw UserConsistencyException.UnknownUserException("User must exist")
                }

                // Flag changes are refused so a plain update cannot break the one-primary,
                // one-current rule; setCurrentUser is the path for moving the current flag.
                if (user.isPrimary != oldUser.isPrimary) {
                    throw UserConsistencyException.PrimaryUserException("Cannot change primary user")
                }

                if (user.isCurrent != oldUser.isCurrent) {
                    throw UserConsistencyException.CurrentUserException("Cannot change current user this way. Use setCurrentUser")
                }

                return@runBlocking update(user)
            }
        }
    }

    open suspend fun insertUser(user: User) {

        // Runnable form since nothing is returned; an exception from runBlocking leaves
        // runInTransaction and rolls back.
        database.runInTransaction(Runnable {
            runBlocking {
                val primary = getPrimary()
                val current = getCurrent()

                // These checks fix the insert order: into an empty table the first user must be
                // both primary and current, and every later user must be neither.
                if(user.isPrimary && primary != null) throw UserConsistencyException.PrimaryUserException("Cannot have multiple primary users")
                if(!user.isPrimary && primary == null) throw UserConsistencyException.PrimaryUserException("Must have at least one primary user")

                if(user.isCurrent && current != null) throw UserConsistencyException.CurrentUserException("Cannot have multiple current users")
                if(!user.isCurrent && current == null) throw UserConsistencyException.CurrentUserException("Must have at least one current user")

                // With OnConflictStrategy.ABORT a duplicate key raises SQLiteConstraintException,
                // rethrown as a consistency error.
                try {
                    insert(user)
                } catch (e: SQLiteConstraintException){
                    throw UserConsistencyException.UserExistsException("A user with that primary key already exists")
                }
            }
        })

    }

    open suspend fun deleteUser(identifier: Identifier<User>): Int {
        return database.runInTransaction<Int> {
            runBlocking {
                // Looked up first so an unknown identifier throws instead of the delete returning
                // 0.
                val userToDelete =
                    getById(identifier) ?: throw UserConsistencyException.UnknownUserException("User must exist")
                if (userToDelete.isPrimary) {
                    throw UserConsistencyException.PrimaryUserException("Cannot delete the primary user")
                }
                if (userToDelete.isCurrent) {
                    throw UserConsistencyException.CurrentUserException("Cannot delete the current user")
                }
                return@runBlocking deleteNonActiveById(userToDelete.identifier)
            }
        }
    }

}
