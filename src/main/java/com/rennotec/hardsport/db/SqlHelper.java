/*
 * Keeps everything synced from the band in one SQLite database, whose tables onCreate builds from
 * SCHEMA. Entities are mapped to rows through Gson rather than by per-table code. Saving goes
 * through replace: it turns an entity into a JSON tree, makes each top-level field a column value,
 * and inserts all rows of a list in one transaction with REPLACE on conflict. Reading goes through
 * query: it turns each result row back into a JSON object, parses the JSON_COLUMNS text into
 * arrays or objects, and lets Gson build the entity. The static raw-sleep helpers and the instance
 * methods share the one helper from getInstance.
 */
package com.rennotec.hardsport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductNeed.entity.ExerciseDetailData;
import com.rennotec.hardsport.ProductNeed.entity.HeartRateModel;
import com.rennotec.hardsport.ProductNeed.entity.SleepModel;
import com.rennotec.hardsport.ProductNeed.entity.StepInfos;
import com.rennotec.hardsport.entity.BloodOxygen;
import com.rennotec.hardsport.entity.BloodPressure;
import com.rennotec.hardsport.entity.ExerciseData;
import com.rennotec.hardsport.entity.GPSData;
import com.rennotec.hardsport.entity.TempModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's database of synced band data. Columns carry the entities' field names; arrays and
 * maps (JSON_COLUMNS) are stored as JSON text. Rows keyed by account and date or time are
 * replaced when saved again.
 */
public class SqlHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "hardsport.db";
    /**
     * onCreate runs only when the database file is first created; raising this number calls
     * onUpgrade, which leaves the tables untouched, so a SCHEMA change reaches only fresh
     * installs.
     */
    private static final int DB_VERSION = 1;
    static final String STEP = "step_info";
    static final String SLEEP = "sleep";
    static final String SLEEP_RAW = "sleep_raw";
    static final String HEART = "heart_rate";
    static final String PRESSURE = "blood_pressure";
    static final String OXYGEN = "blood_oxygen";
    static final String BODY_TEMP = "body_temperature";
    static final String WRIST_TEMP = "wrist_temperature";
    static final String EXERCISE = "exercise";
    static final String EXERCISE_DETAIL = "exercise_detail";
    static final String GPS = "gps";
    /**
     * Text columns that query parses back into JSON arrays or objects instead of strings, in every
     * table. A new array or map field must be listed here, or Gson meets a string where it expects
     * an array or object and throws.
     */
    private static final List<String> JSON_COLUMNS = Arrays.asList("stepOneHourInfo",
            "duraionTimeArray", "sleepStatusArray", "timePointArray");
    /**
     * Column names are spelled exactly as the entity fields, since replace and query map by name.
     * Each table's primary key is what makes a second save of the same account and time overwrite
     * the old row instead of adding one.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE " + STEP + " (account TEXT, dates TEXT, step INTEGER, sportDuration INTEGER,"
                    + " distance REAL, calories INTEGER, upLoad INTEGER, stepOneHourInfo TEXT,"
                    + " PRIMARY KEY (account, dates))",
            "CREATE TABLE " + SLEEP + " (account TEXT, date TEXT, totalTime INTEGER, deepTime INTEGER,"
                    + " lightTime INTEGER, soberTime INTEGER, duraionTimeArray TEXT, sleepStatusArray TEXT,"
                    + " timePointArray TEXT, PRIMARY KEY (account, date))",
            "CREATE TABLE " + SLEEP_RAW + " (date TEXT PRIMARY KEY, raw TEXT)",
            "CREATE TABLE " + HEART + " (account TEXT, testMomentTime TEXT, currentRate INTEGER,"
                    + " PRIMARY KEY (account, testMomentTime))",
            "CREATE TABLE " + PRESSURE + " (account TEXT, testMomentTime TEXT, systolicPressure INTEGER,"
                    + " diastolicPressure INTEGER, PRIMARY KEY (account, testMomentTime))",
            "CREATE TABLE " + OXYGEN + " (account TEXT, testMomentTime TEXT, oxygen INTEGER,"
                    + " PRIMARY KEY (account, testMomentTime))",
            "CREATE TABLE " + BODY_TEMP + " (account TEXT, testMomentTime TEXT, temps REAL,"
                    + " PRIMARY KEY (account, testMomentTime))",
            "CREATE TABLE " + WRIST_TEMP + " (account TEXT, testMomentTime TEXT, temps REAL,"
                    + " PRIMARY KEY (account, testMomentTime))",
            "CREATE TABLE " + EXERCISE + " (account TEXT, date TEXT, type INTEGER, step INTEGER,"
                    + " duration INTEGER, pauseTime INTEGER, distance REAL, calories INTEGER, avgHeart INTEGER,"
                    + " haveGpsMap INTEGER, haveSingleData INTEGER, detailDeviceType TEXT, latLngs TEXT,"
                    + " screenShortPath TEXT, PRIMARY KEY (account, date))",
            "CREATE TABLE " + EXERCISE_DETAIL + " (account TEXT, date TEXT, type INTEGER, duration INTEGER,"
                    + " distance REAL, calories INTEGER, oneMinDetailDataList TEXT, PRIMARY KEY (account, date))",
            // Filled by the app's own GPS recording, read back by getGpsData(start, end).
            "CREATE TABLE " + GPS + " (time TEXT PRIMARY KEY, latitude REAL, longitude REAL,"
                    + " altitude REAL, speed REAL, isRunning INTEGER)",
    };
    private static SqlHelper sqlHelper;
    /**
     * Default Gson leaves out null, static and transient fields, so replace writes no column for
     * them.
     */
    private static final Gson GSON = new Gson();
    private final Context context;

    private SqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * The shared helper over HardSdk's application context; made anew when that context changes.
     */
    public static synchronized SqlHelper getInstance() {
        // Identity check: a different Context object from HardSdk yields a new helper over the
        // same database file.
        Context context = HardSdk.getInstance().getContext();
        if (sqlHelper == null || sqlHelper.context != context) {
            sqlHelper = new SqlHelper(context);
        }
        return sqlHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }

    /**
     * The stored steps of that account and day, or a new StepInfos for them when none.
     */
    public StepInfos getStepInfos(String account, String date) {
        // Both parts of the key must match, so at most one row is found.
        List<StepInfos> list = query(StepInfos.class, STEP, "account = ? AND dates = ?", account, date);
        if (!list.isEmpty()) {
            return list.get(0);
        }
        // The blank record is not stored; the caller saves it with saveStepInfos once it is
        // filled.
        StepInfos stepInfos = new StepInfos();
        stepInfos.setAccount(account);
        stepInfos.setDates(date);
        return stepInfos;
    }

    public void saveStepInfos(StepInfos stepInfos) {
        // Wrapped in a one-element list so that a single record takes the same transactional path
        // as the batch saves.
        replace(STEP, Collections.singletonList(stepInfos));
    }

    public void saveSleepModels(List<SleepModel> sleepModels) {
        replace(SLEEP, sleepModels);
    }

    public void saveExerciseData(ExerciseData exerciseData) {
        replace(EXERCISE, Collections.singletonList(exerciseData));
    }

    public void saveExerciseDetailData(ExerciseDetailData exerciseDetailData) {
        replace(EXERCISE_DETAIL, Collections.singletonList(exerciseDetailData));
    }

    public void saveHeartRates(List<HeartRateModel> heartRates) {
        replace(HEART, heartRates);
    }

    public void saveBloodPressures(List<BloodPressure> bloodPressures) {
        replace(PRESSURE, bloodPressures);
    }

    public void saveBloodOxygens(List<BloodOxygen> bloodOxygens) {
        replace(OXYGEN, bloodOxygens);
    }

    /** Body temperatures. */
    public void saveBodyTemps(List<TempModel> temps) {
        replace(BODY_TEMP, temps);
    }

    /** Wrist temperatures. */
    public void saveWristTemps(List<TempModel> temps) {
        replace(WRIST_TEMP, temps);
    }

    /**
     * The exercise of that account starting at date, or null.
     */
    public ExerciseData getExerciseData(String account, String date) {
        List<ExerciseData> list = query(ExerciseData.class, EXERCISE, "account = ? AND date = ?", account, date);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The exercise detail of that account starting at date, or null.
     */
    public ExerciseDetailData getExerciseDetailData(String account, String date) {
        List<ExerciseDetailData> list = query(ExerciseDetailData.class, EXERCISE_DETAIL,
                "account = ? AND date = ?", account, date);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * GPS points from start to end inclusive (yyyy-MM-dd HH:mm:ss), oldest first.
     */
    public List<GPSData> getGpsData(String start, String end) {
        // The ORDER BY rides in the selection because query appends the selection straight after
        // WHERE. Text comparison gives chronological order here because every field has a fixed
        // width: 09:59:59 sorts before 10:00:00, compared character by character.
        return query(GPSData.class, GPS, "time >= ? AND time <= ? ORDER BY time", start, end);
    }

    /**
     * Stores a day's raw sleep hex, read back by getRawSleep for the next day's merge.
     */
    public static void saveRawSleep(String date, String raw) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("raw", raw);
        // REPLACE on the date key, so saving a day again overwrites its hex.
        getInstance().getWritableDatabase().insertWithOnConflict(SLEEP_RAW, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A day's raw sleep hex, "" when none is stored.
     */
    public static String getRawSleep(String date) {
        try (Cursor cursor = getInstance().getReadableDatabase().query(SLEEP_RAW, new String[]{"raw"}, "date = ?",
                new String[]{date}, null, null, null)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }

    /**
     * Inserts the rows in one transaction, replacing those with the same key. Each entity's
     * non-null fields become the columns of the same name.
     */
    private void replace(String table, List<?> rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object row : rows) {
                ContentValues values = new ContentValues();
                // Each top-level field of the entity becomes one column; nested values are not
                // split any further.
                for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(row).getAsJsonObject().entrySet()) {
                    JsonElement value = field.getValue();
                    // Primitives go in as text, and the column affinity converts them: step 5000
                    // becomes "5000" and is stored in the INTEGER column as 5000. Arrays and maps
                    // go in as JSON text, so the hour map {0=120, 60=300} is stored as
                    // {"0":120,"60":300}.
                    values.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
                // REPLACE deletes the old row whole before inserting, so a column absent from
                // values ends up NULL rather than keeping its earlier value. Every field that gets
                // written needs a column of the same name.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Reached only if every insert returned; an exception skips it, and endTransaction
            // then rolls back all rows of this call.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The rows matching selection, each column set on the entity field of the same name.
     */
    private <T> List<T> query(Class<T> type, String table, String selection, String... args) {
        List<T> list = new ArrayList<>();
        // The table and selection are joined into the SQL text, and only the ? values are bound
        // from args.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE " + selection, args)) {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String column = cursor.getColumnName(i);
                    // NULL and BLOB columns have no case, so the property stays absent and Gson
                    // leaves that field as the constructor set it, for example the empty hour map
                    // of a new StepInfos.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.addProperty(column, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            // REAL columns come back as double, and Gson narrows them to float
                            // fields such as distance.
                            row.addProperty(column, cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            if (JSON_COLUMNS.contains(column)) {
                                // Parses the stored JSON back so Gson can fill int arrays and the
                                // hour map; the JSON keys "0" and "60" turn back into Integer
                                // keys.
                                row.add(column, JsonParser.parseString(cursor.getString(i)));
                            } else {
                                row.addProperty(column, cursor.getString(i));
                            }
                            break;
                    }
                }
                // Gson builds the entity, through its no-argument constructor when it has one, and
                // copies matching properties by name; a column with no matching field is ignored.
                list.add(GSON.fromJson(row, type));
            }
        }
        return list;
    }
}
