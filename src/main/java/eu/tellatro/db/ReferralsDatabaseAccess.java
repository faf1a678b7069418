/*
 * Lists referral specializations one level at a time: the children of a given referral, or the top
 * level when none is given, sorted and handed to a DatabaseHandler as REFERRAL items. Each row
 * becomes a Referrals holding its parent, display name and internal name; failures go to
 * handleDatabaseError.
 */
package eu.tellatro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.tellatro.db.model.DatabaseName;
import eu.tellatro.db.model.Referrals;
import eu.tellatro.shared.DatabaseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.impl.DefaultDeferredManager;

public class ReferralsDatabaseAccess extends BaseDatabaseAccess {
    public ReferralsDatabaseAccess(Context context){
        init(context, DatabaseName.REFERRALS);
    }

    /**
     * Children are found by comparing the Parent column with the given referral's display name.
     */
    public void getReferrals(final Referrals referrals, String searchTerm, final DatabaseHandler callback)
    {
        new DefaultDeferredManager().when(getDatabase())
                .done(new DoneCallback<SQLiteDatabase>() {
                    @Override
                    public void onDone(SQLiteDatabase database) {
                        try {

                            Cursor c;
                            List<Referrals> result = new ArrayList<Referrals>();

                            String parentCategory = referrals != null ? referrals.getDisplayName() : null;

                            // Top-level rows may have Parent NULL or ''; both are accepted.
                            if (parentCategory == null) {
                                c = database.rawQuery("SELECT * FROM specializations WHERE Parent IS NULL OR Parent = '' ",
                                        new String[]{});
                            } else {
                                c = database.rawQuery("SELECT * FROM specializations WHERE Parent = ?",
                                        new String[]{parentCategory});
                            }
                            try {
                            c.moveToFirst();
                            while (!c.isAfterLast()) {
                                result.add(mapReferrals(c));
                                c.moveToNext();
                            }
                            } finally {
                                c.close();
                            }

                            // Ordered by Referrals' own compareTo, not by the database.
                            Collections.sort(result);

                            callback.databaseReady(result, DatabaseHandler.ItemType.REFERRAL);
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            callback.handleDatabaseError(ex);
                        }
                    }
                })
                .fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception ex) {
                        ex.printStackTrace();
                        callback.handleDatabaseError(ex);
                    }
                });
    }

    /**
     * Column names are looked up exactly as spelled here, in the order the Referrals constructor
     * takes them.
     */
    protected Referrals mapReferrals(Cursor c) {
        Referrals item = new Referrals(
                c.getString(c.getColumnIndex("Parent")),
                c.getString(c.getColumnIndex("Displayname")),
                c.getString(c.getColumnIndex("Internalname")));
        return item;
    }
}
