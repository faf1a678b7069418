/*
 * Queries the diagnostic-tests database for laboratory groups and tests under one category and
 * hands the usable ones to a DatabaseHandler. findExaminations matches groups by category and
 * search text, then adds tests only when a patient is given, using the query chosen by Mode. It
 * flags items whose internal name is among bindedElements as already ordered and hides items whose
 * gender or age limits exclude the patient. Groups come before tests in the result.
 * getLaboratoryGroups instead reads every group synchronously through the inherited database
 * field.
 */
package eu.tellatro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.tellatro.db.model.DatabaseName;
import eu.tellatro.db.model.Examination;
import eu.tellatro.db.model.LaboratoryGroup;
import eu.tellatro.db.model.LaboratoryItem;
import eu.tellatro.shared.DatabaseHandler;
import eu.tellatro.shared.model.PatientDTO;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.impl.DefaultDeferredManager;

public class ExaminationsDatabaseAccess extends BaseDatabaseAccess {
    private Mode mode;

    public ExaminationsDatabaseAccess(Context context){
        init(context, DatabaseName.DIAGNOSTIC_TESTS);
    }

    /**
     * Reads through the database field directly, without waiting on getDatabase(), so that field
     * must already hold an open database.
     */
    public List<LaboratoryGroup> getLaboratoryGroups() {
        List<LaboratoryGroup> result = new ArrayList<LaboratoryGroup>();
        Cursor mCursor = database.rawQuery("SELECT * FROM groups", null);
        try {
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            result.add(mapLaboratoryGroup(mCursor));
            mCursor.moveToNext();
        }
        } finally {
            mCursor.close();
        }

        return result;
    }

    /**
     * Results arrive through callback.databaseReady with ItemType.EXAMINATION, or through
     * handleDatabaseError when opening or querying fails.
     */
    public void findExaminations(
            final Mode mode, final PatientDTO patient, final String categoryId, final List<String> bindedElements, final String searchTerm,
            final DatabaseHandler callback)
    {
        final List<Examination> result = new ArrayList<>();

        // A null category is queried as parentId '' rather than as NULL.
        final String parentId = categoryId == null ? "" : categoryId;

        new DefaultDeferredManager().when(getDatabase())
                .done(new DoneCallback<SQLiteDatabase>() {
                    @Override
                    public void onDone(SQLiteDatabase database) {
                        try {
                            // Groups match on displayName containing searchTerm anywhere; LIKE
                            // treats % and _ in the term as wildcards.
                            Cursor mCursor = database.rawQuery("SELECT * FROM groups WHERE parentId = ? AND displayName LIKE ?",
                                    new String[]{parentId, "%" + searchTerm + "%"});

                            try {
                            mCursor.moveToFirst();
                            while (!mCursor.isAfterLast()) {
                                result.add(mapLaboratoryGroup(mCursor));
                                mCursor.moveToNext();
                            }
                            } finally {
                                mCursor.close();
                            }

                            // Without a patient only groups are returned, since the age and gender
                            // checks below need one.
                            if (patient != null)
                            {
                                // BIND keeps tests directly under the category whose names start
                                // with the term. SEARCH also takes tests whose parentId merely
                                // starts with the category id, e.g. '12' matches '12' and '123',
                                // with the term anywhere in the name. A null mode throws here and
                                // ends in handleDatabaseError.
                                switch(mode){
                                    case BIND:
                                        mCursor = ExaminationsDatabaseAccess.this.database.rawQuery(
                                                "SELECT * FROM tests WHERE parentId = ? AND displayName LIKE ?",
                                                new String[]{parentId, searchTerm + "%"});
                                        break;
                                    case SEARCH:
                                        mCursor = ExaminationsDatabaseAccess.this.database.rawQuery(
                                                "SELECT * FROM tests WHERE parentId LIKE ? AND displayName LIKE ?",
                                                new String[]{parentId + "%", "%" + searchTerm + "%"});
                                        break;
                                }
                                try {
                                mCursor.moveToFirst();
                                while (!mCursor.isAfterLast())
                                {
                                    result.add(mapLaboratory(mCursor));
                                    mCursor.moveToNext();
                                }
                                } finally {
                                    mCursor.close();
                                }
                            }

                            // Only LaboratoryItem rows can be marked ordered or disabled; groups
                            // keep their defaults.
                            for (Examination res : result) {
                                if (bindedElements != null && res instanceof
                                        LaboratoryItem && bindedElements.contains(
                                        ((LaboratoryItem) res).getInternalName())) {
                                    res.setAlreadyOrdered(true);
                                }

                                if (res instanceof LaboratoryItem && patient != null) {
                                    // A limit of 0 means no limit, and a null, '' or 'Unspecified'
                                    // gender allows any patient; && binds tighter than ||, so each
                                    // of the three clauses disables on its own. Example: minAge
                                    // 18, maxAge 0 disables a patient aged 16 but not one aged 18.
                                    LaboratoryItem it = (LaboratoryItem) res;
                                    // disabled when gender does not match or age is outside the allowed range
                                    res.setDisabled(it.getGender() != null && !it.getGender().isEmpty() &&
                                            !it.getGender().equals(patient.getGenderString()) &&
                                            !it.getGender().equals("Unspecified") && !it.getGender().equals("") ||
                                            it.getMinAge() != 0 && !(patient.getAge() >= it.getMinAge()) ||
                                            it.getMaxAge() != 0 && !(patient.getAge() <= it.getMaxAge()));
                                }
                            }

                            // Disabled items are dropped, not shown, so setDisabled acts as a
                            // filter here; already-ordered items stay in the result.
                            List<Examination> nondisabledResult = new ArrayList<>();
                            for (Examination res : result) {
                                if (!res.isDisabled()) {
                                    nondisabledResult.add(res);
                                }
                            }

                            callback.databaseReady(nondisabledResult, DatabaseHandler.ItemType.EXAMINATION);

                        } catch (Exception ex) {
                            callback.handleDatabaseError(ex);
                        }
                    }
                }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception ex) {
                callback.handleDatabaseError(ex);
            }
        });
    }

    /**
     * Maps a groups row by column name to id, displayName and parentId.
     */
    protected LaboratoryGroup mapLaboratoryGroup(Cursor c) {
        LaboratoryGroup item = new LaboratoryGroup(
                c.getString(c.getColumnIndex("id")),
                c.getString(c.getColumnIndex("displayName")),
                c.getString(c.getColumnIndex("parentId")));

        return item;
    }

    /**
     * Maps a tests row; cost and the two time columns are read as doubles and the age limits as
     * ints, which the disable check compares with patient.getAge().
     */
    protected LaboratoryItem mapLaboratory(Cursor c) {
        LaboratoryItem item = new LaboratoryItem(
                c.getString(c.getColumnIndex("id")),
                c.getString(c.getColumnIndex("displayName")),
                c.getString(c.getColumnIndex("parentId")),
                c.getString(c.getColumnIndex("descriptionText")),
                c.getString(c.getColumnIndex("internalName")),
                c.getDouble(c.getColumnIndex("cost")),
                c.getDouble(c.getColumnIndex("timeStart")),
                c.getDouble(c.getColumnIndex("timeEnd")),
                c.getInt(c.getColumnIndex("minAge")),
                c.getInt(c.getColumnIndex("maxAge")),
                c.getString(c.getColumnIndex("gender"))
                );

        return item;
    }

    /**
     * Chooses the tests query in findExaminations; groups are queried the same way in both modes.
     */
    public enum Mode {
        BIND, SEARCH
    }
}
