/*
 * Builds a new SharedPreferencesRepository for the given file name on every call.
 */
package org.bralaren.android.phr.data

object SharedPreferencesRepositoryFactory {

    fun create(fileName: String): SharedPreferencesRepository {
        return SharedPreferencesRepository(fileName = fileName)
    }

}
