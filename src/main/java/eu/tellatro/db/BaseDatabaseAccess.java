/*
 * Opens one SQLite database lazily and hands it out through a jdeferred promise. getDatabase
 * resolves at once when a handle is already open. Otherwise it waits for the application's server
 * configuration, takes the file name listed for databaseName, and opens that file with
 * DatabaseFileOpenHelper under the app's files directory. context, app and databaseManager are
 * filled by BaseDatabaseAccess_, and databaseName by init, which must run before the first
 * getDatabase.
 */
package eu.tellatro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.tellatro.core.CoreApplication;
import eu.tellatro.db.model.DatabaseName;
import eu.tellatro.shared.model.DatabaseUrl;
import eu.tellatro.shared.model.ServerConfiguration;

import java.io.File;
import java.net.MalformedURLException;

import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

public class BaseDatabaseAccess {
    private static final String TAG = BaseDatabaseAccess.class.getSimpleName();
    Context context;
    DatabaseName databaseName;
    protected SQLiteDatabase database;
    protected SQLiteOpenHelper openHelper;
    public CoreApplication app;
    DatabaseManager databaseManager;

    protected void init(Context context, DatabaseName dbName){
        this.databaseName = dbName;
    }

    /**
     * Each call makes its own deferred, so concurrent callers each wait on the configuration.
     * openDatabase is synchronized and re-checks database, so only the first call opens the file
     * and the rest receive that handle.
     */
    public Promise<SQLiteDatabase, Exception, Object> getDatabase() {
        final Deferred deferred = new DeferredObject();
        if (database != null) {
            deferred.resolve(database);
        } else {
            checkServerConfiguration(deferred);
        }
        return deferred.promise();
    }

    private void checkServerConfiguration(final Deferred deferred) {
        DeferredManager  deferredManager = new DefaultDeferredManager();
        deferredManager.when(app.getServerConfiguration()).done(new DoneCallback<ServerConfiguration>() {
            @Override
            public void onDone(ServerConfiguration config) {
                openDatabase(config, deferred);
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception result) {
                // A still-pending promise is rejected; otherwise the handle is dropped and
                // databaseManager is asked to delete the database. The failure is logged to
                // Crashlytics in both cases.
                if (deferred!=null && deferred.isPending()){
                    deferred.reject(result);
                }else{
                    clearDatabase();
                    databaseManager.deleteDatabase(context);
                }
                String message = "Server Configuration load failed in "+ BaseDatabaseAccess.this.getClass()+" ex: "+result.getMessage();
                FirebaseCrashlytics.getInstance().log(message);

            }
        });
    }

    private synchronized void openDatabase(ServerConfiguration config, Deferred deferred) {
        if (database != null) {
            if (deferred!=null && deferred.isPending()) {
                deferred.resolve(database);
            }
            return;
        }
        DatabaseUrl databaseUrl = config.getDatabaseUrl(databaseName);
        try {
            String absolutePath = new File(context.getFilesDir(), databaseUrl.getFileName()).getAbsolutePath();
            // This is everything before the last "/" of the full path; for a file name game.db it
            // is the files directory itself.
            String rootDirectory = absolutePath.substring(0, absolutePath.lastIndexOf("/"));

            openHelper = new DatabaseFileOpenHelper(context, databaseUrl.getFileName(), rootDirectory);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("Try to open "+ BaseDatabaseAccess.this.getClass()+" ex: "+e.getMessage());
            if (deferred!=null && deferred.isPending()) {
                deferred.reject(e);
            }
            return;
        }
        // If the helper constructor threw above, the promise was rejected there, so the helper
        // used below is always the one just built.
        try {
            // If opening fails, database stays null, so the next getDatabase tries again from the
            // configuration.
            database = openHelper.getWritableDatabase();
            if (deferred!=null && deferred.isPending()) {
                deferred.resolve(database);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (deferred!=null && deferred.isPending()) {
                Log.d(TAG, "There is an error while create database: " + e.getMessage());
                deferred.reject(e);
            }
        }
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Unlike close, the handle is dropped without being closed; the next getDatabase opens a new
     * one.
     */
    public void clearDatabase() {
        if (database != null) {
            database = null;
        }
    }
}
