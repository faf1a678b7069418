/*
 * Searches the profile specializations table by display name and hands the sorted matches to a
 * DatabaseHandler as USER_SPECIALIZATION items, or the error to handleDatabaseError.
 */
package eu.tellatro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.tellatro.db.model.DatabaseName;
import eu.tellatro.db.model.UserSpecialization;
import eu.tellatro.shared.DatabaseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.impl.DefaultDeferredManager;

public class UserSpecializationsDatabaseAccess extends BaseDatabaseAccess {

    public UserSpecializationsDatabaseAccess(Context context) {
        init(context, DatabaseName.SPECIALIZATIONS_FOR_PROFILE);
    }

    /**
     * The term is matched anywhere in DisplayName: SQLite's LIKE ignores ASCII case, an empty term
     * matches every row with a non-null name, and % or _ in the term act as wildcards.
     */
    public void getSpecialization(final String searchTerm, final DatabaseHandler callback) {
        new DefaultDeferredManager().when(getDatabase())
                .done(new DoneCallback<SQLiteDatabase>() {
                    @Override
                    public void onDone(SQLiteDatabase database) {
                        try {
                            List<UserSpecialization> result = new ArrayList<UserSpecialization>();

                            Cursor c = database.rawQuery("SELECT * FROM specs_for_reg WHERE DisplayName LIKE ?",
                                new String[]{"%" + searchTerm + "%"});
                            try {
                            c.moveToFirst();
                            while (!c.isAfterLast()) {
                                result.add(mapSpecialization(c));
                                c.moveToNext();
                            }
                            } finally {
                                c.close();
                            }

                            // Sorted by UserSpecialization's own compareTo after reading, so the
                            // database row order does not matter.
                            Collections.sort(result);

                            callback.databaseReady(result, DatabaseHandler.ItemType.USER_SPECIALIZATION);
                        } catch (Exception ex) {
                            callback.handleDatabaseError(ex);
                        }
                    }
                }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception ex) {
                ex.printStackTrace();
                callback.handleDatabaseError(ex);
            }
        });
    }

    /**
     * Maps DisplayName and InternalName by column name, in that constructor order.
     */
    protected UserSpecialization mapSpecialization(Cursor c) {
        UserSpecialization item = new UserSpecialization(
                c.getString(c.getColumnIndex("DisplayName")),
                c.getString(c.getColumnIndex("InternalName")));
        return item;
    }
}
