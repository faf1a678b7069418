package standin.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the five SQLite files the app downloads from the SQL text in the data folder, keeps their
 * bytes, and reads back the rows the server itself needs: tests, diagnoses and referrals.
 */
final class Databases {
    /** DatabaseName code → SQL file base name. */
    private static final String[][] SOURCES = {
            {"Diagnoses", "diagnoses"},
            {"DiagnosticTests", "diagnostic_tests"},
            {"Referrals", "referrals"},
            {"SpecializationsForProfile", "specs_for_profile"},
            {"CountriesAndInstitutions", "countries_and_institutions"},
    };

    /** DatabaseName code → served file name, e.g. diagnoses_v1a2b3c4.sqlite. */
    final Map<String, String> fileNames = new LinkedHashMap<>();
    /** Served file name → SQLite bytes. */
    final Map<String, byte[]> files = new HashMap<>();
    /** tests rows by internalName, with their top-level group id as "root". */
    final Map<String, JsonObject> tests = new HashMap<>();
    /** terms rows by code. */
    final Map<String, JsonObject> diagnoses = new HashMap<>();
    /** specializations rows by Internalname. */
    final Map<String, JsonObject> referrals = new HashMap<>();

    Databases(Path dataDir) throws IOException {
        File dir = Files.createTempDirectory("standin-db").toFile();
        dir.deleteOnExit();
        for (String[] source : SOURCES) {
            String sql = new String(Files.readAllBytes(dataDir.resolve(source[1] + ".sql")), StandardCharsets.UTF_8);
            // The version suffix follows the content, so changed data gets a new file name and the
            // app downloads it again.
            String fileName = source[1] + "_v" + Integer.toHexString(sql.hashCode()) + ".sqlite";
            File file = new File(dir, fileName);
            file.deleteOnExit();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                db.disableWriteAheadLogging();
                for (String statement : statements(sql)) {
                    db.execSQL(statement);
                }
                readRows(source[0], db);
            } finally {
                db.close();
            }
            fileNames.put(source[0], fileName);
            files.put(fileName, Files.readAllBytes(file.toPath()));
        }
    }

    private void readRows(String name, SQLiteDatabase db) {
        if (name.equals("DiagnosticTests")) {
            read(db, "SELECT * FROM tests", tests, "internalName");
            for (JsonObject test : tests.values()) {
                String parent = GameServer.string(test, "parentId");
                test.addProperty("root", parent.contains(".") ? parent.substring(0, parent.indexOf('.')) : parent);
            }
        } else if (name.equals("Diagnoses")) {
            read(db, "SELECT * FROM terms WHERE code IS NOT NULL", diagnoses, "code");
        } else if (name.equals("Referrals")) {
            read(db, "SELECT * FROM specializations WHERE Internalname <> ''", referrals, "Internalname");
        }
    }

    private static void read(SQLiteDatabase db, String query, Map<String, JsonObject> into, String key) {
        try (Cursor cursor = db.rawQuery(query, null)) {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT || cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                        row.addProperty(cursor.getColumnName(i), cursor.getDouble(i));
                    } else if (cursor.getType(i) != Cursor.FIELD_TYPE_NULL) {
                        row.addProperty(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                into.put(GameServer.string(row, key), row);
            }
        }
    }

    /** The statements of an SQL text: "--" comment lines dropped, split at a ";" that ends a line. */
    private static String[] statements(String sql) {
        StringBuilder text = new StringBuilder();
        for (String line : sql.split("\n")) {
            if (!line.trim().startsWith("--")) {
                text.append(line).append('\n');
            }
        }
        return text.toString().trim().split(";\\s*\n");
    }
}
