/*
 * Stand-in for SQLCipher for Android's open-helper factory (net.zetetic:sqlcipher-android), whose
 * native engine does not run on the host JVM. It hands on to the framework SQLite helper, so the
 * file itself is not encrypted, and keeps SQLCipher's rule that a database opens only with the key
 * it was created with: a SHA-256 digest of that key is kept beside the database file.
 */
package net.zetetic.database.sqlcipher;

import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SupportOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    private final byte[] password;

    public SupportOpenHelperFactory(byte[] password) {
        this.password = password.clone();
    }

    @NonNull
    @Override
    public SupportSQLiteOpenHelper create(@NonNull SupportSQLiteOpenHelper.Configuration configuration) {
        if (configuration.name != null)
            checkKey(configuration.context.getDatabasePath(configuration.name));
        return new FrameworkSQLiteOpenHelperFactory().create(configuration);
    }

    private void checkKey(File database) {
        File keyCheck = new File(database.getPath() + "-key");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password);
            if (database.exists() && keyCheck.exists()) {
                if (!Arrays.equals(digest, Files.readAllBytes(keyCheck.toPath())))
                    throw new SQLiteException("file is not a database: " + database);
            } else {
                database.getParentFile().mkdirs();
                Files.write(keyCheck.toPath(), digest);
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new SQLiteException("Cannot check the key of " + database, e);
        }
    }
}
