/*
 * Callback for deleteAndReFetchDatabaseWithoutAppRestart, invoked once by DatabaseManager when the
 * prefetch after the re-download succeeds.
 */
package eu.tellatro.db;

public interface DatabaseReFetchListener {
    void databaseReady();
}
