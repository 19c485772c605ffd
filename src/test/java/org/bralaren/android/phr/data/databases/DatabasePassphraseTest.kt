package org.bralaren.android.phr.data.databases

import android.database.sqlite.SQLiteException
import java.io.File
import kotlinx.coroutines.runBlocking
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.data.user.PreferenceKey
import org.bralaren.android.phr.data.user.PreferenceValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The database's passphrase, kept by DatabasePassphraseManager, opens the same database at the app's next start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DatabasePassphraseTest {
    /** A start of the app's process: a new service locator, which opens the database again. */
    private fun start() = ServiceLocatorImpl::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    @Test
    fun aSecondStartOpensTheDatabaseWithItsStoredRecords() {
        val context = RuntimeEnvironment.getApplication()
        runBlocking { start().getPreferenceRepository(context).setPreference(PreferenceKey.UXReportingConsent, PreferenceValue.YES) }

        assertEquals(PreferenceValue.YES, runBlocking { start().getPreferenceRepository(context).getPreference(PreferenceKey.UXReportingConsent) })

        // Without its stored passphrase a new one is made, and the database does not open with it.
        File(context.filesDir, PHRRoomDatabaseConfiguration.defaultConfiguration.pathToEncryptedPassPhrase).delete()
        assertThrows(SQLiteException::class.java) { start().getPreferenceRepository(context) }
    }
}
