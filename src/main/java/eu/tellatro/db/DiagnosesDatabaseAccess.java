/*
 * Keeps diagnosis rows in memory per table and answers browse and search requests from that memory
 * instead of the database. prefetchDatabase lists the tables in sqlite_master. For each table
 * except android_metadata and sqlite_stat1, it registers an empty pending-search list in
 * deferredStacks, reads all rows sorted by lowercase title into cachedDatabases and reports that
 * table's list to the DatabaseHandler. findDiagnoses needs both maps: it rejects older pending
 * searches for the table, gathers the children and see/seeAlso targets of the current diagnosis,
 * drops duplicates and narrows the result by the space-separated search keys. isReady and
 * preFetchInProgress record load state for the other public methods.
 */
package eu.tellatro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import eu.tellatro.db.model.DatabaseName;
import eu.tellatro.db.model.Diagnoses;
import eu.tellatro.shared.DatabaseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

/**
 * Loads every table of the DIAGNOSES database into memory, keyed by table name. findDiagnoses
 * looks that key up by its tableName argument.
 */
public class DiagnosesDatabaseAccess extends BaseDatabaseAccess {

    private static final String TAG = DiagnosesDatabaseAccess.class.getSimpleName();

    /**
     * Rows of each loaded table in case-insensitive title order; a table is put here only after
     * all its rows were read, so an entry is never a partial list.
     */
    private TreeMap<String, List<Diagnoses>> cachedDatabases = new TreeMap<String, List<Diagnoses>>();
    /**
     * Deferreds of searches issued per table; findDiagnoses reads the list for its table without a
     * null check, so the table must already have been listed by prefetchDatabase.
     */
    private TreeMap<String, List<Deferred>> deferredStacks = new TreeMap<String, List<Deferred>>();

    /**
     * Set once any table has finished loading; being private to this class and only ever assigned
     * true, it never goes back to false.
     */
    private boolean isReady = false;
    /**
     * Raised before each table's load and cleared when any single table finishes or fails;
     * refreshDatabaseIfNeeded starts no new prefetch while it is true.
     */
    private boolean preFetchInProgress;

    public DiagnosesDatabaseAccess(Context context) {
        init(context, DatabaseName.DIAGNOSES);
    }

    /**
     * Loads the cache asynchronously: the outer getDatabase promise lists the tables, then one
     * more getDatabase promise per table reads that table. callback.databaseReady runs once for
     * each table that loads, with only that table's rows; a table that fails calls
     * handleDatabaseError instead.
     */
    public void prefetchDatabase(final DatabaseHandler callback) {
        new DefaultDeferredManager().when(getDatabase())
                .done(new DoneCallback<SQLiteDatabase>() {
                    @Override
                    public void onDone(SQLiteDatabase database) {
                        Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

                        List<String> tables = new ArrayList<String>();

                        // With no tables at all, no load starts and the callback is never called.
                        if (c.moveToFirst()) {
                            while (!c.isAfterLast()) {
                                tables.add(c.getString(0));
                                c.moveToNext();
                            }
                            for(final String tableName : tables) {
                                Log.d("DiagnosisFragmentD","prefetchDatabase: has been called");
                                // Skips the locale table Android adds to its databases and
                                // SQLite's statistics table, which hold no diagnoses.
                                if(tableName.compareTo("android_metadata") != 0 && tableName.compareTo("sqlite_stat1") != 0) {
                                    final List<Diagnoses> cachedDatabase = new ArrayList<Diagnoses>();

                                    final List<Deferred> deferredStack = new ArrayList<Deferred>();
                                    // Registered before the rows are read, so findDiagnoses can
                                    // already run for this table and will then find no cached
                                    // rows.
                                    deferredStacks.put(tableName , deferredStack);

                                    preFetchInProgress = true;
                                    new DefaultDeferredManager().when(getDatabase())
                                            .done(new DoneCallback<SQLiteDatabase>() {
                                        @Override
                                        public void onDone(SQLiteDatabase database) {
                                            try {
                                                // The ORDER BY makes every cached list, and
                                                // therefore every findDiagnoses result, sorted by
                                                // title ignoring case; for example 'angina' comes
                                                // before 'Asthma'.
                                                Cursor c = database.rawQuery("SELECT * FROM " + tableName + " ORDER BY LOWER(title) asc", new String[]{});
                                                try {
                                                // On an empty table moveToFirst leaves the cursor
                                                // after the last row, so the loop adds nothing and
                                                // an empty list is cached.
                                                c.moveToFirst();
                                                Log.i("---Start db prefetch: " + tableName, new Date().toString());
                                                while (!c.isAfterLast()) {
                                                    cachedDatabase.add(mapDiagnoses(c));
                                                    c.moveToNext();
                                                }
                                                } finally {
                                                    c.close();
                                                }
                                                // Published only after the cursor has been fully
                                                // read and closed.
                                                cachedDatabases.put(tableName, cachedDatabase);

                                                isReady = true;
                                                preFetchInProgress = false;
                                                Log.i("---End db prefetch", new Date().toString());

                                                callback.databaseReady(cachedDatabase, DatabaseHandler.ItemType.DIAGNOSE);

                                            } catch (Exception ex) {
                                                ex.printStackTrace();

                                                Log.d(TAG, "Reading from DiagnosisDatabase is unsuccessful: " + ex.getMessage());
                                                preFetchInProgress = false;

                                                // Runs before handleDatabaseError, so the handler
                                                // sees the state clearDatabase leaves behind.
                                                clearDatabase();

                                                callback.handleDatabaseError(ex);
                                            }
                                        }
                                    })
                                            .fail(new FailCallback<Exception>() {
                                        @Override
                                        public void onFail(Exception ex) {
                                            ex.printStackTrace();

                                            Log.d(TAG, "There is an error while creating DiagnosisDatabase: " + ex.getMessage());
                                            preFetchInProgress = false;

                                            clearDatabase();

                                            callback.handleDatabaseError(ex);
                                        }
                                    });
                                }
                            }
                        }
                        // Closes the table-listing cursor once every per-table load has been
                        // started, not once they finish.
                        c.close();
                    }
                });
    }

    /**
     * Returns a promise that is already settled on return, because all filtering runs
     * synchronously on the cached list. The result holds the direct children of currentDiagnose
     * (top-level rows when it is null) followed by its see and seeAlso targets, deduplicated, then
     * limited to titles containing every search key. Example: children 'Chest pain' and 'Back
     * pain' with searchTerm 'pain ch' keep only 'Chest pain'.
     */
    public Promise findDiagnoses(final Diagnoses currentDiagnose, String searchTerm, final String tableName) {
        Log.d("Search","start " + searchTerm);
        final List<Deferred> deferredStack = deferredStacks.get(tableName);
        // Pending searches for the same table are rejected first, so a caller can tell
        // superseded searches apart. They are rejected with a plain Object, not an Exception.
        if(!deferredStack.isEmpty()){
            for (Deferred def : deferredStack) {
                if(def.isPending() && !def.isRejected())
                {
                    try {
                        def.reject(new Object());
                    }catch (Exception e){
                        Log.d(TAG, e.getMessage());
                    }

                }
            }
            // Cleared so that afterwards the list holds only this call's deferred.
            deferredStack.clear();
            Log.d("Search","reject previous");
        }
        final Deferred<List<Diagnoses>, Exception, Void> deferred = new DeferredObject<List<Diagnoses>, Exception, Void>();
        // Added before resolving, so a later call on the same table finds it; once resolved it is
        // no longer pending and that later call leaves it alone.
        deferredStack.add(deferred);
        final List<Diagnoses> result = new ArrayList<Diagnoses>();
        // A null current diagnosis means browsing the top level, that is rows whose parentId is
        // null.
        final String parentId = currentDiagnose != null ? currentDiagnose.getId() : null;
        List<Diagnoses> tmpDiagnoses = new ArrayList<Diagnoses>();
        try {
            if (cachedDatabases.get(tableName) != null) {
                tmpDiagnoses = cachedDatabases.get(tableName);
            }
        } catch (Exception e) {
            // fall back to an empty list
        }

        for (Diagnoses diagnose : tmpDiagnoses) {
            // A null parentId matches only another null; otherwise ids are compared with equals.
            if ((parentId == null && diagnose.getParentId() == null)
                    || (parentId != null && parentId.equals(diagnose.getParentId()))) {
                result.add(diagnose);
            }
        }

        // Cross-reference targets are appended after the children; a target that is also a child
        // appears twice here until removeDuplicates runs.
        for (Diagnoses diagnose : tmpDiagnoses) {
            if (currentDiagnose != null && currentDiagnose.getSeeAlso() != null
                    && diagnose.getId().equals(currentDiagnose.getSeeAlso())) {
                result.add(diagnose);
            }
            if (currentDiagnose != null && currentDiagnose.getSee() != null
                    && diagnose.getId().equals(currentDiagnose.getSee())) {
                result.add(diagnose);
            }
        }

        // Mutates result in place and returns it, keeping the first occurrence of each equal
        // diagnosis.
        List<Diagnoses> resultWithoutDuplicates = removeDuplicates(result);

        if(searchTerm != null && !searchTerm.isEmpty()) {
            List<Diagnoses> filteredList = new ArrayList<Diagnoses>();
            List<String> searchTerms = getSearchKeys(searchTerm);
            // Each key narrows the list left by earlier keys. While filteredList is empty, on the
            // first key or when nothing has matched yet, the key is matched against the whole
            // deduplicated result instead.
            for(int i = 0; i < searchTerms.size(); i++) {
                if(filteredList.size() == 0) {
                    for(Diagnoses diagnoses : resultWithoutDuplicates) {
                        // Matching is a lowercase substring test on the title, with the key
                        // trimmed.
                        if(diagnoses.getTitle().toLowerCase().contains(searchTerms.get(i).toLowerCase().trim())) {
                            filteredList.add(diagnoses);
                        }
                    }
                } else {
                    List<Diagnoses> tmpFilteredList = new ArrayList<Diagnoses>();
                    for(Diagnoses diagnoses : filteredList) {
                        if (diagnoses.getTitle().toLowerCase().contains(searchTerms.get(i).toLowerCase().trim())) {
                            tmpFilteredList.add(diagnoses);
                        }
                    }
                    filteredList = tmpFilteredList;
                }
            }

            // The deferred was created in this call, so it is still pending unless another
            // thread's findDiagnoses rejected it meanwhile; a rejected deferred is left
            // unresolved.
            if(deferred.isPending() && !deferred.isResolved()) {
                Log.d("Search","resolve filtered" + searchTerm);
                deferred.resolve(filteredList);
            } else {
                Log.d("Search","filtered rejected" + searchTerm);
            }

        } else {
            if(deferred.isPending() && !deferred.isResolved()) {
                Log.d("Search","resolve result " + searchTerm);
                deferred.resolve(resultWithoutDuplicates);
            } else {
                Log.d("Search","result rejected" + searchTerm);
            }
        }

        return deferred.promise();
    }

    /**
     * Splits on single spaces only: 'heart  pain' gives 'heart', '' and 'pain', and the empty key
     * matches every title. String.split drops trailing empty strings but keeps a leading one.
     */
    protected List<String> getSearchKeys(String searchTerm) {
        String[] tmpKeys = searchTerm.split(" ");
        List<String> result = new ArrayList<String>(Arrays.asList(tmpKeys));
        return result;
    }

    /**
     * Reads each column by name, so the table's column order does not matter; the values go to the
     * Diagnoses constructor in the order shown.
     */
    protected Diagnoses mapDiagnoses(Cursor c) {
        Diagnoses item = new Diagnoses(
                c.getString(c.getColumnIndex("identifier")),
                c.getString(c.getColumnIndex("displayName")),
                c.getString(c.getColumnIndex("parentIdentifier")),
                c.getString(c.getColumnIndex("title")),
                c.getString(c.getColumnIndex("code")),
                c.getString(c.getColumnIndex("subElementCounter")),
                c.getString(c.getColumnIndex("see")),
                c.getString(c.getColumnIndex("seeAlso")));
        return item;
    }

    /**
     * True after the first table has loaded and stays true even after a later load error.
     */
    public boolean isReady() {
        return isReady;
    }

    /**
     * Starts a prefetch only when none is running and nothing is cached; a single cached table is
     * enough to skip it.
     */
    public void refreshDatabaseIfNeeded(DatabaseHandler callback) {
        Log.d("DiagnosisFragmentD","prefetch in progress: " + preFetchInProgress );
        if (!preFetchInProgress && (cachedDatabases == null || cachedDatabases.size() == 0)) {
            prefetchDatabase(callback);
        }
    }

    /**
     * True until at least one table has been stored in cachedDatabases.
     */
    public boolean databaseIsEmpty() {
        if (cachedDatabases == null || cachedDatabases.size() == 0)
            return true;
        return  false;
    }

    /**
     * Relies on Diagnoses equals and hashCode; LinkedHashSet keeps each first occurrence in its
     * original position. The passed list itself is emptied and refilled, and that same object is
     * returned.
     */
    public static List<Diagnoses> removeDuplicates(List<Diagnoses> list) {
        Set<Diagnoses> set = new LinkedHashSet<Diagnoses>();
        set.addAll(list);

        list.clear();
        list.addAll(set);

        return list;
    }
}
