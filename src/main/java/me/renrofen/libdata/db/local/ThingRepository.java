/*
 * Maps plain entity objects to SQLite rows by reflection. fields() gives each class's per-instance
 * fields, and onCreate builds one table per class from them. write() turns an object into
 * ContentValues, and query() turns cursor rows back into fresh objects. Every public operation
 * goes through run(). It either calls the work on the caller's thread or queues it on one worker
 * thread, so async calls run one at a time in the order made. ApiClient uses fields() and
 * RealtimeSync uses tableName(), so the JSON keys and table names match the columns.
 */
package me.renrofen.libdata.db.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.renrofen.libdata.db.local.listener.query.DbCallback;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import me.renrofen.libdata.error.ApiError;

/**
 * libdata's local store: one SQLite table per entity class (EtTomato in tomato, EtTomatoThing in
 * tomatoThing), whose columns are the entity's field names. localId is the row id; uuid is the
 * key that save and findOne go by. An async call returns null at once and answers on the main
 * thread through its DbCallback; a sync call returns its result.
 */
public class ThingRepository {
    private static final String DB_NAME = "libdata.db";
    private static final String LOCAL_ID = "localId";
    /**
     * Only these classes get tables. Saving any other class fails because its table does not
     * exist, and a sync call reports that failure as null.
     */
    private static final Class<?>[] ENTITIES = {EtTomato.class, EtTomatoThing.class};

    private static ThingRepository instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    /**
     * A single thread, so queued async reads and writes never overlap and finish in submission
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThingRepository(Context context) {
        this.context = context;
        // The schema is built from the entity classes only when the database file is first
        // created.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> type : ENTITIES) {
                    // For EtTomatoThing this yields CREATE TABLE tomatoThing (localId INTEGER
                    // PRIMARY KEY AUTOINCREMENT, uuid TEXT, ..., sequence INTEGER, ..., UNIQUE
                    // (uuid)).
                    StringBuilder sql = new StringBuilder("CREATE TABLE " + tableName(type)
                            + " (" + LOCAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
                    for (Field field : fields(type)) {
                        // localId is already the primary key. A class without a localId field,
                        // such as EtTomato, still gets the column.
                        if (!field.getName().equals(LOCAL_ID)) {
                            sql.append(", ").append(field.getName())
                               .append(field.getType() == String.class ? " TEXT" : " INTEGER");
                        }
                    }
                    // The unique uuid is what lets findOne treat the first match as the only one.
                    db.execSQL(sql.append(", UNIQUE (uuid))").toString());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized ThingRepository getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The check is by identity, so a different application context replaces the instance. The
        // new instance has its own worker thread and handler.
        if (instance == null || instance.context != app) {
            instance = new ThingRepository(app);
        }
        return instance;
    }

    /**
     * The stored entity with the probe's uuid, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T findOne(final T probe, boolean async, DbCallback<T> callback) {
        return run(async, callback, new Callable<T>() {
            @Override
            public T call() throws Exception {
                // The cast is unchecked because probe.getClass() is only known as Class<? extends
                // T>. The rows come back as instances of the probe's runtime class.
                List<T> found = (List<T>) query(probe.getClass(), "select * from "
                        + tableName(probe.getClass()) + " where uuid = ?", new String[]{uuidOf(probe)});
                return found.isEmpty() ? null : found.get(0);
            }
        });
    }

    /**
     * The caller's SQL runs as given. Result columns are matched to fields by name, so a select of
     * some columns leaves the other fields null.
     */
    public <T> List<T> rawQuery(final Class<T> type, final String sql, final String[] args, boolean async,
                                DbCallback<List<T>> callback) {
        return run(async, callback, new Callable<List<T>>() {
            @Override
            public List<T> call() throws Exception {
                return query(type, sql, args);
            }
        });
    }

    /**
     * Inserts the entity, or updates the row with its uuid.
     */
    public <T> T save(DbCallback<T> callback, boolean async, final T entity) {
        return run(async, callback, new Callable<T>() {
            @Override
            public T call() throws Exception {
                write(entity);
                return entity;
            }
        });
    }

    public List<Object> saveThings(DbCallback<List<Object>> callback, boolean async, Object... entities) {
        // A List passed alone still picks the List overload, since Java tries fixed-arity methods
        // before varargs.
        return saveThings(callback, async, Arrays.asList(entities));
    }

    public List<Object> saveThings(DbCallback<List<Object>> callback, boolean async, final List<?> entities) {
        return run(async, callback, new Callable<List<Object>>() {
            @Override
            public List<Object> call() throws Exception {
                // write() opens the same cached database object on this thread, so its updates and
                // inserts join this transaction.
                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                try {
                    for (Object entity : entities) {
                        write(entity);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    // Without setTransactionSuccessful, an exception from any write rolls back
                    // every row of the batch.
                    db.endTransaction();
                }
                // A copy is returned, so the result does not share storage with the caller's list.
                return new ArrayList<Object>(entities);
            }
        });
    }

    /**
     * In sync mode, any exception is absorbed and null is returned. For findOne, that is the same
     * value as no match.
     */
    private <R> R run(boolean async, final DbCallback<R> callback, final Callable<R> work) {
        if (!async) {
            try {
                return work.call();
            } catch (Exception e) {
                return null;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                R result = null;
                ApiError error = null;
                try {
                    result = work.call();
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null". Local
                    // failures carry code 0.
                    error = new ApiError(0, String.valueOf(e.getMessage()));
                }
                final R data = result;
                final ApiError failure = error;
                // With no callback, the result and any error are dropped.
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(data, failure);
                        }
                    });
                }
            }
        });
        // Async calls always return null here; the real result arrives only through the callback.
        return null;
    }

    /**
     * Synchronized on the repository, so writes from the caller's thread and from the worker
     * thread cannot interleave.
     */
    private synchronized void write(Object entity) throws Exception {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableName(entity.getClass());
        ContentValues values = new ContentValues();
        Field localId = null;
        for (Field field : fields(entity.getClass())) {
            Object value = field.get(entity);
            // localId is set aside and never put into the values. An update therefore keeps the
            // row id, and an insert lets AUTOINCREMENT choose it.
            if (field.getName().equals(LOCAL_ID)) {
                localId = field;
            } else if (value == null) {
                // An explicit null makes an update clear the column instead of keeping the old
                // value.
                values.putNull(field.getName());
            } else if (value instanceof Long) {
                values.put(field.getName(), (Long) value);
            } else if (value instanceof Integer) {
                values.put(field.getName(), (Integer) value);
            } else {
                // Strings and any other non-numeric values are stored as their toString text.
                values.put(field.getName(), value.toString());
            }
        }
        String uuid = uuidOf(entity);
        // Update comes before insert. A new uuid matches 0 rows and is inserted, for example with
        // row id 5. Saving the same uuid again matches 1 row and only updates it.
        if (db.update(table, values, "uuid = ?", new String[]{uuid}) == 0) {
            long rowId = db.insertOrThrow(table, null, values);
            if (localId != null) {
                // The row id is written back only on insert; an update leaves the entity's localId
                // as it was.
                localId.set(entity, rowId);
            }
        }
    }

    private <T> List<T> query(Class<T> type, String sql, String[] args) throws Exception {
        List<T> result = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Each row needs the class's no-argument constructor.
                T entity = type.newInstance();
                for (Field field : fields(type)) {
                    int column = cursor.getColumnIndex(field.getName());
                    // A column the query did not return, or an SQL NULL, leaves the field null.
                    if (column < 0 || cursor.isNull(column)) {
                        continue;
                    }
                    // The field's declared type picks the cursor getter. Long and Integer read
                    // numbers, and every other type is read as a string.
                    if (field.getType() == Long.class) {
                        field.set(entity, cursor.getLong(column));
                    } else if (field.getType() == Integer.class) {
                        field.set(entity, cursor.getInt(column));
                    } else {
                        field.set(entity, cursor.getString(column));
                    }
                }
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String uuidOf(Object entity) throws Exception {
        // Entities are matched by a declared field named uuid. A class without one throws
        // NoSuchFieldException.
        Field field = entity.getClass().getDeclaredField("uuid");
        field.setAccessible(true);
        return (String) field.get(entity);
    }

    /**
     * EtTomatoThing gives tomatoThing: the class name without "Et", lower camel case.
     */
    public static String tableName(Class<?> type) {
        // The first two characters are dropped: EtTomato gives Tomato, then tomato. A simple name
        // of two or fewer characters throws.
        String name = type.getSimpleName().substring(2);
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    public static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Only fields declared on the class itself are listed, not inherited ones.
        // getDeclaredFields gives no fixed order, which is harmless because columns and JSON keys
        // are matched by name.
        for (Field field : type.getDeclaredFields()) {
            // Static fields such as constants are skipped, so only per-instance state becomes
            // columns and JSON keys.
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
