/*
 * Reads and writes rows of the SQLite "tomato" table through TomatoDbHelper, and cursorToTomato
 * turns each row into a Tomato bean. Most public methods take an async flag: when it is true, they
 * start an AsyncTask whose background step calls the same method with async=false, and whose
 * onPostExecute hands the result to the shared callback field; the direct return value is then
 * only a placeholder (-1, 0, null or an empty list). When it is false, each call builds its own
 * helper, opens the database, runs one query and closes it. The delete, update and insert paths
 * hold TomatoDbHelper.LOCK around that open-write-close sequence, and the reads do not.
 * TomatoColumns supplies the column names and the CREATE TABLE statement.
 */
package net.renretix.tomato.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Log;

import net.renretix.tomato.storage.ThingUidDao;
import net.renretix.tomato.storage.bean.Tomato;
import net.renretix.tomato.storage.db.DataCallback;
import net.renretix.tomato.storage.db.TomatoDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 番茄钟列表客户端操作
 */
public class TomatoDao implements ThingUidDao {
    /**
     * Used to build a new TomatoDbHelper on every synchronous call and to generate uids in insert.
     */
    private Context context;
    /**
     * Receives the async results and may be null, in which case they are dropped; it is read only
     * when a task finishes, so calling setCallback before then changes who gets the result.
     */
    private DataCallback callback;

    public TomatoDao(Context context, DataCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 按id删除
     */
    @Override
    public int markDeleted(long id, boolean async) {
        // In async mode this -1 is returned at once; otherwise it is replaced by the number of
        // deleted rows, which is 0 when no row has that id.
        int result = -1;
        if (async) {
            new AsyncTask<Long, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Long... params) {
                    long _id = params[0];
                    // Calling the method with false runs the synchronous branch on the background
                    // thread.
                    return markDeleted(_id, false);
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    if(null!=callback){
                        callback.onDeleted(integer);
                    }
                }
            }.execute(id);
        } else {
            TomatoDbHelper tomatoDbHelper = new TomatoDbHelper(context);
            String whereClause = TomatoColumns._ID + "=?";
            String[] whereArgs = new String[]{id + ""};
            SQLiteDatabase db;
            // The open, delete and close all stay inside the shared lock, so this class's other
            // writers, which use the same lock, can't open or close the database in between.
            synchronized (TomatoDbHelper.LOCK) {
                db = tomatoDbHelper.getWritableDatabase();
                result = db.delete(TomatoColumns.TABLE_NAME, whereClause, whereArgs);
                db.close();
            }
        }
        return result;
    }

    /**
     * 按id 查询，如果没有查到就返回null
     */
    @Override
    public Tomato findById(long id, boolean async) {
        // Stays null in async mode; the real row reaches callback.onItem, where null means no row
        // matched.
        Tomato tomato = null;
        if(async){
            new AsyncTask<Long,Integer,Tomato>(){
                @Override
                protected Tomato doInBackground(Long... params) {
                    long _id = params[0];
                    return findById(_id,false);
                }

                @Override
                protected void onPostExecute(Tomato result) {
                    super.onPostExecute(result);
                    if(null!=callback){
                        callback.onItem(result);
                    }
                }
            }.execute(id);
            return null;
        }else{
            TomatoDbHelper dbHelper = new TomatoDbHelper(context);
            // Reads do not take TomatoDbHelper.LOCK.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select * from " + TomatoDao.TomatoColumns.TABLE_NAME + " where " + TomatoColumns._ID + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(id)};
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                // Only the first row is mapped; _id is the primary key, so at most one row can
                // match.
                if (cursor.moveToFirst()) {
                    tomato = cursorToTomato(cursor);
                }
                cursor.close();
            }
            db.close();
            return tomato;
        }
    }

    @Override
    public void reset() {
    }

    /**
     * 设置回调
     */
    public TomatoDao setCallback(DataCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 按ID修改
     */
    @Override
    public int updateById(ContentValues tomato, long id, boolean async) {
        // Returned unchanged in async mode; the updated row count goes to callback.onUpdated.
        int result = 0;
        // The default is filled in before branching and written into the caller's ContentValues,
        // so the async recursion sees the key already present. A SYNC_STATUS value the caller
        // passes is kept.
        if (!tomato.containsKey(TomatoColumns.SYNC_STATUS)) {
            tomato.put(TomatoColumns.SYNC_STATUS, ThingConstants.SYNC_SYNCED);
        }
        if(async){
            new AsyncTask<ContentValues,Integer,Integer>(){
                @Override
                protected Integer doInBackground(ContentValues... params) {
                    ContentValues _tomato = params[0];
                    return updateById(_tomato, id, false);
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    if (null != callback) {
                        callback.onUpdated(integer);
                    }
                }
            }.execute(tomato);
        }else{
            TomatoDbHelper helper = new TomatoDbHelper(context);
            String whereClause = TomatoColumns._ID + "=?";
            String[] whereArgs = new String[]{id + ""};
            SQLiteDatabase db;
            synchronized (TomatoDbHelper.LOCK) {
                db = helper.getWritableDatabase();
                // Returns the number of rows changed, which is 0 when no row has that id.
                result = db.update(TomatoDao.TomatoColumns.TABLE_NAME, tomato, whereClause, whereArgs);
                db.close();
            }
        }
        return result;
    }

    /**
     * 插入一条数据，返回插入的id；异步或已存在相同数据时返回-1
     */
    @Override
    public long insert(ContentValues tomato, boolean async) {
        // Returned as -1 in async mode and when a duplicate is found; SQLiteDatabase.insert also
        // yields -1 when the insert fails.
        long result = -1;

        // Defaults are written into the caller's ContentValues before branching, so the async
        // recursion and the duplicate check both see the same begin time, in epoch milliseconds.
        if (!tomato.containsKey(TomatoColumns.BEGIN_TIME)) {
            tomato.put(TomatoColumns.BEGIN_TIME, System.currentTimeMillis());
        }

        // A generated uid is built with TomatoColumns.UID_PREFIX. TOMATO_UID is UNIQUE in the
        // table, so a caller-supplied uid that already exists makes the insert fail.
        if (!tomato.containsKey(TomatoColumns.TOMATO_UID)) {
            String uid = IdGenerator.buildDefaultUid(context, TomatoColumns.UID_PREFIX);
            tomato.put(TomatoColumns.TOMATO_UID, uid);
        }

        // THING_UID must be present, because getAsString returns null for a missing key and
        // length() would then throw. A thing uid of two characters or fewer overwrites SYNC_STATUS
        // with SYNC_PENDING: for example, "12" becomes pending, while a longer uid keeps the given
        // or default status.
        if (tomato.getAsString(TomatoColumns.THING_UID).length() <= 2) {
            tomato.put(TomatoColumns.SYNC_STATUS, ThingConstants.SYNC_PENDING);
        }

        if(async){
            new AsyncTask<ContentValues, Integer, Long>() {
                @Override
                protected Long doInBackground(ContentValues... params) {
                    ContentValues _tomato = params[0];
                    return insert(_tomato, false);
                }

                @Override
                protected void onPostExecute(Long aLong) {
                    super.onPostExecute(aLong);
                    if(null!=callback){
                        callback.onInserted(aLong);
                    }
                }

            }.execute(tomato);
        }else{
            TomatoDbHelper dbHelper = new TomatoDbHelper(context);
            SQLiteDatabase db;
            // The duplicate check and the insert share one lock hold, so two writers in this class
            // can't both find no match and then insert the same pair.
            synchronized (TomatoDbHelper.LOCK) {
                //如果重复就不插入 条件：thing_uid,begin_time
                db = dbHelper.getWritableDatabase();
                String thing_uid = tomato.getAsString(TomatoColumns.THING_UID);
                String sql = "select * from " + TomatoColumns.TABLE_NAME + " where " + TomatoColumns.BEGIN_TIME + " = ? and " + TomatoColumns.THING_UID + "=?";
                Cursor cursor = db.rawQuery(sql, new String[]{tomato.getAsString(TomatoColumns.BEGIN_TIME), thing_uid});

                // A row counts as a duplicate when both begin_time and thing_uid match. For
                // example, a second insert with begin_time 5000 for the same thing writes nothing
                // and returns -1.
                if (cursor == null || cursor.getCount() <= 0) {
                    // Passing _ID as the nullColumnHack lets SQLite insert a row even if the
                    // values were empty.
                    result = db.insert(TomatoDao.TomatoColumns.TABLE_NAME, BaseColumns._ID, tomato);
                }
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }

        return result;
    }

    /**
     * 按thing的uid查询，结果按开始时间降序排列
     */
    @Override
    public List<Tomato> listByThingUid(String thingUid, boolean async) {
        // Returned empty in async mode; the filled list goes to callback.onList.
        List<Tomato> list = new ArrayList<Tomato>();
        Tomato t;
        Cursor cursor;

        if(async){
            new AsyncTask<String,Integer,List<Tomato>>(){
                @Override
                protected List<Tomato> doInBackground(String... params) {
                    String _thingUid = params[0];
                    Log.d("ICY", "the thing uid in sql:" + _thingUid);
                        return listByThingUid(_thingUid, false);
                }

                @Override
                protected void onPostExecute(List<Tomato> tomatoes) {
                    super.onPostExecute(tomatoes);
                    if (null != callback) {
                        callback.onList(tomatoes);
                    }
                }
            }.execute(thingUid);
        }else{
            TomatoDbHelper dbHelper = new TomatoDbHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Newest first, by begin_time descending.
            String sql = "select * from " + TomatoDao.TomatoColumns.TABLE_NAME + " where " + TomatoColumns.THING_UID + " = ? order by " + TomatoColumns.BEGIN_TIME + " desc";
            String[] selectionArgs = new String[]{thingUid};
            cursor = db.rawQuery(sql, selectionArgs);
            Log.d("ICY", "tomato quary:" + cursor.getCount());
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        t = cursorToTomato(cursor);
                        list.add(t);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * 查询：根据列名获取列内容
     */
    public Tomato cursorToTomato(Cursor cursor) {
        Tomato tomato = new Tomato();
        // Builds only a debug log line; it does not affect the returned bean.
        String info = "tomatoType:" + cursor.getInt(cursor.getColumnIndex(TomatoColumns.TOMATO_TYPE));
        info += ",thingUid:" + cursor.getString(cursor.getColumnIndex(TomatoDao.TomatoColumns.THING_UID));
        Log.d("ICY", info);

        tomato.setId(cursor.getLong(cursor.getColumnIndex(TomatoColumns._ID)));
        tomato.setTomatoUid(cursor.getString(cursor.getColumnIndex(TomatoColumns.TOMATO_UID)));
        tomato.setServerId(cursor.getString(cursor.getColumnIndex(TomatoColumns.S_ID)));
        tomato.setCreatorId(cursor.getString(cursor.getColumnIndex(TomatoColumns.CREATOR_ID)));
        tomato.setThingUid(cursor.getString(cursor.getColumnIndex(TomatoColumns.THING_UID)));
        tomato.setBeginTime(cursor.getLong(cursor.getColumnIndex(TomatoColumns.BEGIN_TIME)));
        tomato.setEndTime(cursor.getLong(cursor.getColumnIndex(TomatoColumns.END_TIME)));
        tomato.setTomatoType(cursor.getInt(cursor.getColumnIndex(TomatoColumns.TOMATO_TYPE)));
        tomato.setTomatoStatus(cursor.getInt(cursor.getColumnIndex(TomatoColumns.TOMATO_STATUS)));
        tomato.setQuality(cursor.getInt(cursor.getColumnIndex(TomatoColumns.QUALITY)));
        tomato.setSyncStatus(cursor.getInt(cursor.getColumnIndex(TomatoColumns.SYNC_STATUS)));
        tomato.setRecordStatus(cursor.getInt(cursor.getColumnIndex(TomatoColumns.RECORD_STATUS)));
        // C_TIME and U_TIME are declared text in CREATE_TABLE_SQL, and getLong converts their
        // stored content to a number.
        tomato.setCreateTime(cursor.getLong(cursor.getColumnIndex(TomatoColumns.C_TIME)));
        tomato.setUpdateTime(cursor.getLong(cursor.getColumnIndex(TomatoColumns.U_TIME)));

        return tomato;

    }

    /**
     * 统计某个开始时间后完成工作个数
     */
    public int countCompletedSince(long beginTime) {
        int result = 0;
        Cursor cursor;

        TomatoDbHelper dbHelper = new TomatoDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select * from " + TomatoColumns.TABLE_NAME + " where " + TomatoColumns.TOMATO_STATUS + "=? and " + TomatoColumns.TOMATO_TYPE + "=? and " + TomatoColumns.BEGIN_TIME + ">=?";
        // STATUS_FINISHED and TYPE_WORK are both 1, so the query matches "1" in both columns.
        String[] selectionArgs = new String[]{TomatoConstants.STATUS_FINISHED + "", TomatoConstants.TYPE_WORK + "", beginTime + ""};
        cursor = db.rawQuery(sql, selectionArgs);

        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        db.close();
        return result;
    }

    /**
     * 按thing的uid统计完成的工作次数和休息次数，异步时返回null
     */
    public Map<String, Object> getWorkRestCounts(String thingUid, boolean async) {
        Map<String, Object> result = new HashMap<String, Object>();
        if(async){
            new AsyncTask<String,Integer,Map<String,Object>>(){
                @Override
                protected Map<String, Object> doInBackground(String... params) {
                    String _thingUid = params[0];
                    return getWorkRestCounts(_thingUid, false);
                }

                @Override
                protected void onPostExecute(Map<String, Object> stringObjectMap) {
                    super.onPostExecute(stringObjectMap);
                    if (null != callback) {
                        callback.onResult(stringObjectMap);
                    }
                }
            }.execute(thingUid);
            return null;
        }else{
            // Every row of the thing is loaded and mapped, and the counting happens in Java rather
            // than in SQL.
            List<Tomato> list = new ArrayList<Tomato>();
            Tomato t;
            Cursor cursor;
            int wrk_cnt=0;
            int rst_cnt=0;


            TomatoDbHelper dbHelper = new TomatoDbHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select * from " + TomatoDao.TomatoColumns.TABLE_NAME + " where " + TomatoColumns.THING_UID + " = ?";
            String[] selectionArgs = new String[]{thingUid};
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        t = cursorToTomato(cursor);
                        list.add(t);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();

            for(int i=0;i<list.size();i++){
                Tomato o = list.get(i);
                // Work rows count only when finished, while short and long rests count whatever
                // their status. For example, the rows (work, finished), (work, interrupted),
                // (short rest) and (long rest) give work=1 and rest=2.
                if(o.getTomatoType() == TomatoConstants.TYPE_WORK){
                    if(o.getTomatoStatus() == TomatoConstants.STATUS_FINISHED){
                        wrk_cnt++;
                    }
                }else if (o.getTomatoType() == TomatoConstants.TYPE_SHORT_REST || o.getTomatoType() == TomatoConstants.TYPE_LONG_REST){
                    rst_cnt++;
                }
            }

            // Callers read the Integer counts under the keys "work" and "rest".
            result.put("work", wrk_cnt);
            result.put("rest", rst_cnt);
        }
        return result;
    }

    /**
     * 取得开始时间某个时间之后的所有完成的工作列表
     */
    public List<Tomato> getCompletedSince(long beginTime, boolean async) {
        List<Tomato> result = new ArrayList<Tomato>();

        if(async){
            new AsyncTask<Long,Integer,List<Tomato>>(){
                @Override
                protected List<Tomato> doInBackground(Long... params) {
                    long _beginTime = params[0];
                    return getCompletedSince(_beginTime,false);
                }

                @Override
                protected void onPostExecute(List<Tomato> tomatoes) {
                    super.onPostExecute(tomatoes);
                    if (null != callback) {
                        callback.onList(tomatoes);
                    }
                }
            }.execute(beginTime);
        }else{
            Tomato t;
            Cursor cursor;

            TomatoDbHelper dbHelper = new TomatoDbHelper(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "select * from " + TomatoColumns.TABLE_NAME + " where " + TomatoColumns.TOMATO_STATUS + "=? and " + TomatoColumns.TOMATO_TYPE + "=? and " +
                    TomatoColumns.BEGIN_TIME + ">=?" + " order by " + TomatoColumns.BEGIN_TIME + " ASC";
            String[] selectionArgs = new String[]{TomatoConstants.STATUS_FINISHED + "", TomatoConstants.TYPE_WORK + "", beginTime + ""};
            cursor = db.rawQuery(sql, selectionArgs);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        t = cursorToTomato(cursor);
                        result.add(t);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            db.close();
        }

        return result;
    }

    /**
     * 定义表的属性
     */
    public static abstract class TomatoColumns implements BaseColumns {
        /**
         * insert passes this prefix to IdGenerator when the caller gives no TOMATO_UID.
         */
        public static final String UID_PREFIX = "002";
        public static final String TABLE_NAME = "tomato";
        public static final String TOMATO_UID = "tomato_uid";
        public static final String S_ID = "s_id";
        public static final String CREATOR_ID = "creator_id";
        public static final String THING_UID = "thing_uid";
        public static final String BEGIN_TIME = "begin_time";
        public static final String END_TIME = "end_time";
        public static final String TOMATO_TYPE = "tomato_type";
        public static final String TOMATO_STATUS = "tomato_status";
        public static final String QUALITY = "quality";
        public static final String RECORD_STATUS = "record_status";
        public static final String C_TIME = "c_time";
        public static final String U_TIME = "u_time";
        public static final String SYNC_STATUS = "sync_status";
        /**
         * TOMATO_UID must be unique and non-null, and THING_UID, BEGIN_TIME and TOMATO_TYPE are
         * required. insert fills in the first two but not TOMATO_TYPE, so callers must supply it.
         * The other columns take their defaults from TomatoConstants and ThingConstants.
         */
        public static final String CREATE_TABLE_SQL =
                "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "`(" +
                        "`" + _ID + "` INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "`" + TOMATO_UID + "` text NOT NULL UNIQUE," +
                        "`" + S_ID + "` text default 0," +
                        "`" + CREATOR_ID + "` text default 0," +
                        "`" + THING_UID + "` text NOT NULL," +
                        "`" + BEGIN_TIME + "` integer NOT NULL," +
                        "`" + END_TIME + "` integer default " + TomatoConstants.END_TIME_DEFAULT + "," +
                        "`" + TOMATO_TYPE + "` integer NOT NULL," +
                        "`" + TOMATO_STATUS + "` integer default " + TomatoConstants.STATUS_DEFAULT + "," +
                        "`" + QUALITY + "` integer default " + TomatoConstants.QUALITY_DEFAULT + "," +
                        "`" + C_TIME + "` text default 0," +
                        "`" + U_TIME + "` text default 0," +
                        "`" + SYNC_STATUS + "` integer default " + ThingConstants.SYNC_SYNCED + "," +
                        "`" + RECORD_STATUS + "` integer default " + ThingConstants.RECORD_ACTIVE +
                        ")";
    }
}
