/*
 * Callback set on DatabaseManager; downloadDb invokes it after its download loop and image asset
 * fetches, unless it returned early.
 */
package eu.tellatro.db;

public interface DatabaseReadyListener {
    void databaseReady();
}
