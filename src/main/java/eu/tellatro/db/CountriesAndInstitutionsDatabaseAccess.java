/*
 * Runs lookups against the countries-and-institutions database and hands the results to a
 * DatabaseHandler instead of returning them. Each query method waits, through a jdeferred
 * DeferredManager, for the database that getDatabase() supplies. It reads every matching row into
 * a model object with one of the protected map methods, sorts the list and passes it to
 * databaseReady along with an item type. Any exception while querying or mapping, and any failure
 * to obtain the database, goes to handleDatabaseError, so callers must handle both callbacks.
 */
package eu.tellatro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.tellatro.db.model.Country;
import eu.tellatro.db.model.DatabaseName;
import eu.tellatro.db.model.Institution;
import eu.tellatro.db.model.UniversityCountry;
import eu.tellatro.shared.DatabaseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.impl.DefaultDeferredManager;

public class CountriesAndInstitutionsDatabaseAccess extends BaseDatabaseAccess {


    /**
     * Passes the context and the COUNTRIES_AND_INSTITUTIONS database name to the inherited init
     * before any query method can be called.
     */
    public CountriesAndInstitutionsDatabaseAccess(Context context) {
        super.init(context, DatabaseName.COUNTRIES_AND_INSTITUTIONS);
    }

    /**
     * Finds countries whose name contains countryName anywhere. For example, "ger" becomes the
     * pattern "%ger%" and matches both "Germany" and "Nigeria", since SQLite LIKE ignores ASCII
     * case. The list is never returned; it is only passed to the handler as ItemType.COUNTRY
     * items.
     */
    public void getCountries(final String countryName, final DatabaseHandler databaseHandler) {
        DeferredManager dm = new DefaultDeferredManager();

        dm.when(getDatabase())
                .done(new DoneCallback<SQLiteDatabase>() {
                    @Override
                    public void onDone(SQLiteDatabase result) {

                        try {
                            List<Country> countries = new ArrayList<>();

                            // The pattern is passed as a bound argument rather than spliced into
                            // the SQL text. A % or _ inside countryName still acts as a LIKE
                            // wildcard.
                            Cursor cursor = result.rawQuery("SELECT * FROM countries WHERE country LIKE ?", new String[]{"%" + countryName + "%"});
                            try {
                            // For an empty result, moveToFirst fails and isAfterLast is already
                            // true. The loop is skipped and an empty list is still delivered to
                            // databaseReady.
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                countries.add(mapCountry(cursor));
                                cursor.moveToNext();
                            }
                            } finally {
                                // Closing in finally releases the cursor even when a map method
                                // throws part way through; that exception then reaches the outer
                                // catch.
                                cursor.close();
                            }

                            // Orders the list by Country's own compareTo, regardless of the row
                            // order SQLite returns.
                            Collections.sort(countries);

                            databaseHandler.databaseReady(countries, DatabaseHandler.ItemType.COUNTRY);
                        } catch (Exception e) {
                            // Query and mapping errors are routed to the handler rather than
                            // thrown, because this code runs inside the done callback.
                            databaseHandler.handleDatabaseError(e);
                        }
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception result) {
                        // Reached when the database could not be obtained; the handler then sees
                        // the same error path as a failed query.
                        result.printStackTrace();
                        databaseHandler.handleDatabaseError(result);
                    }
                });


    }


    /**
     * Lists institutions whose country equals the given country exactly, including case, and whose
     * medicalSchool contains the medicalSchool text in any ASCII case. For example, "France" with
     * "lyon" matches a school named "Lyon Sud" stored under "France" but not under "france".
     * Results are sorted and delivered as ItemType.INSTITUTION.
     */
    public void findInstitutions(final String country, final String medicalSchool, final DatabaseHandler databaseHandler) {
        DeferredManager dm = new DefaultDeferredManager();


        dm.when(getDatabase())
                .done(new DoneCallback<SQLiteDatabase>() {
                    @Override
                    public void onDone(SQLiteDatabase result) {
                        try {

                            List<Institution> institutions = new ArrayList<>();

                            Cursor cursor = result.rawQuery("SELECT * FROM institutions WHERE country = ? AND medicalSchool LIKE ?", new String[]{country, "%" + medicalSchool + "%"});
                            try {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                institutions.add(mapInstitution(cursor));
                                cursor.moveToNext();
                            }
                            } finally {
                                cursor.close();
                            }

                            Collections.sort(institutions);

                            databaseHandler.databaseReady(institutions, DatabaseHandler.ItemType.INSTITUTION);
                        } catch (Exception e) {
                            databaseHandler.handleDatabaseError(e);
                        }
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception result) {
                        result.printStackTrace();
                        databaseHandler.handleDatabaseError(result);
                    }
                });
    }

    /**
     * Builds the list of distinct countries that have at least one institution whose country name
     * contains countryName. Rows come from the institutions table, not the countries table, so
     * each result is a Country with only its name set. Results are delivered as ItemType.COUNTRY.
     */
    public void getUniversityCountries(final String countryName, final DatabaseHandler databaseHandler) {
        DeferredManager dm = new DefaultDeferredManager();

        dm.when(getDatabase())
                .done(new DoneCallback<SQLiteDatabase>() {
                    @Override
                    public void onDone(SQLiteDatabase result) {

                        try {
                            List<UniversityCountry> universityCountries = new ArrayList<>();
                            List<Country> countries = new ArrayList<>();

                            // Used to filter unique items
                            ArrayList<String> countryNames = new ArrayList<>();


                            // The query returns one row per institution, so a country repeats here
                            // once per matching institution; three schools in Spain yield "Spain"
                            // three times before deduplication.
                            Cursor cursor = result.rawQuery("SELECT * FROM institutions WHERE country LIKE ?", new String[]{"%" + countryName + "%"});
                            try {
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                universityCountries.add(mapUniversityCountry(cursor));
                                cursor.moveToNext();
                            }
                            } finally {
                                cursor.close();
                            }


                            for (UniversityCountry universityCountry : universityCountries) {
                                countryNames.add(universityCountry.getCountry());
                            }

                            // Delete duplicates
                            HashSet<String> h = new HashSet<>();
                            // Passing the names through a HashSet drops the repeats but also loses
                            // their order, which is why the Country list is sorted afterwards.
                            h.addAll(countryNames);
                            countryNames.clear();
                            countryNames.addAll(h);

                            for (String name : countryNames) {
                                // The first argument, filled from the code column in mapCountry,
                                // is left null because institution rows are not joined to the
                                // countries table.
                                countries.add(new Country(null, name));
                            }

                            // Sort
                            Collections.sort(countries);


                            databaseHandler.databaseReady(countries, DatabaseHandler.ItemType.COUNTRY);
                        } catch (Exception e) {
                            databaseHandler.handleDatabaseError(e);
                        }
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception result) {
                        result.printStackTrace();
                        databaseHandler.handleDatabaseError(result);
                    }
                });


    }

    /**
     * Reads columns by name, so the mapping does not depend on the column order SELECT * returns.
     * The code column becomes the first constructor argument and country the second.
     */
    protected Country mapCountry(Cursor cursor) {
        return new Country(cursor.getString(cursor.getColumnIndex("code")), cursor.getString(cursor.getColumnIndex("country")));
    }

    /**
     * Uses the same three columns in the same order as mapUniversityCountry (country,
     * medicalSchool, city); only the resulting type differs.
     */
    protected Institution mapInstitution(Cursor cursor) {
        return new Institution(cursor.getString(cursor.getColumnIndex("country")),
                cursor.getString(cursor.getColumnIndex("medicalSchool")),
                cursor.getString(cursor.getColumnIndex("city")));
    }

    /**
     * Lets getUniversityCountries read institution rows as UniversityCountry objects, from which
     * only the country name is used.
     */
    protected UniversityCountry mapUniversityCountry(Cursor cursor) {
        return new UniversityCountry(cursor.getString(cursor.getColumnIndex("country")),
                cursor.getString(cursor.getColumnIndex("medicalSchool")),
                cursor.getString(cursor.getColumnIndex("city")));
    }
}
