/*
 * Bundles the three names that pick one encrypted database: where its encrypted passphrase is
 * kept, its Android Keystore entry, and the database file name.
 */
package org.bralaren.android.phr.data.databases

data class PHRRoomDatabaseConfiguration(
    val pathToEncryptedPassPhrase: String,
    val androidKeystoreUri: String,
    val databaseFileName: String) {

    companion object {
        /**
         * Every value here differs from the default configuration, so the two never share a
         * passphrase, keystore entry or file.
         */
        @JvmStatic
        val rootedConfiguration = PHRRoomDatabaseConfiguration(
            pathToEncryptedPassPhrase = "/RootedEncryptedDatabasePassphrase",
            androidKeystoreUri = "rooted_passphrase_file",
            databaseFileName = "PHR-alternate.db"
        )

        @JvmStatic
        val defaultConfiguration = PHRRoomDatabaseConfiguration(
            pathToEncryptedPassPhrase = "/encryptedDatabasePassphrase",
            androidKeystoreUri = "passphrase_file",
            databaseFileName = "PHR.db"
        )
    }
}
