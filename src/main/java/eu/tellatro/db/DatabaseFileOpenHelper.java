/*
 * Opens a database file from the given directory through SQLiteAssetHelper at schema version 2
 * with the default cursor factory. setForcedUpgrade makes a version increase overwrite the
 * existing database with the supplied asset file instead of running upgrade steps.
 */
package eu.tellatro.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseFileOpenHelper extends SQLiteAssetHelper {

    private static final int DATABASE_VERSION = 2;

    public DatabaseFileOpenHelper(Context context, String databaseFileName, String directory) {
        super(context, databaseFileName, directory, null, DATABASE_VERSION);
        setForcedUpgrade();
    }
}
