/*
 * Stores task records in the SQLite table thing and turns cursor rows into TaskRecord objects.
 * Every public operation takes an async flag. When it is true, the method starts an AsyncTask that
 * reruns the same method with async false on a background thread, returns a placeholder at once,
 * and later hands the real result to the shared callback on the main thread. The synchronous path
 * opens a fresh TomatoDbHelper, runs one statement and closes the database; writes hold
 * TomatoDbHelper.LOCK for that span, reads do not. Deletion only changes record_status and listing
 * filters on it, so deleted rows drop out of lists while id and uid lookups still find them.
 */
package net.renretix.tomato.storage2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import net.renretix.tomato.storage.ThingDao;
import net.renretix.tomato.storage.db.DataCallback;
import net.renretix.tomato.storage.db.TomatoDbHelper;
import net.renretix.tomato.storage.entity.TaskRecord;
import net.renretix.tomato.util.support.TimeUtils;

import static net.renretix.tomato.storage2.ThingConstants.DEFAULT_NUMBER_ZERO;
import static net.renretix.tomato.storage2.ThingConstants.DEFAULT_TEXT_ZERO;
import static net.renretix.tomato.storage2.ThingConstants.RECORD_ACTIVE;
import static net.renretix.tomato.storage2.ThingConstants.RECORD_DELETED;
import static net.renretix.tomato.storage2.ThingConstants.SYNC_SYNCED;

public class ThingDaoImpl implements ThingDao{
    private Context context;
    /**
     * Shared by every async call on this instance and read only when a task finishes, so a
     * setCallback made before completion redirects that result; when it is null, async results are
     * dropped.
     */
    private DataCallback callback = null;

    public ThingDaoImpl(Context context,DataCallback callback /* callback may be null when ask insert sync*/){
        this.context = context;
        this.callback = callback;
    }

    /**
     * The cursor must sit on a row that has every ThingTable column, as select * gives. Each field
     * takes the column of the same meaning.
     */
    public static TaskRecord fromCursor(Cursor cursor){
        // Each column is looked up by name, so its position in the table or query does not matter.
        TaskRecord record = new TaskRecord();
        record.setId(cursor.getLong(cursor.getColumnIndex(ThingTable._ID)));
        record.setUid(cursor.getString(cursor.getColumnIndex(ThingTable.UID_COLUMN)));
        record.setServerId(cursor.getString(cursor.getColumnIndex(ThingTable.S_ID_COLUMN)));
        record.setCreatorId(cursor.getString(cursor.getColumnIndex(ThingTable.CREATOR_ID_COLUMN)));
        record.setContent(cursor.getString(cursor.getColumnIndex(ThingTable.CONTENT_COLUMN)));
        record.setThingStatus(cursor.getInt(cursor.getColumnIndex(ThingTable.STATUS_COLUMN)));
        record.setOrder(cursor.getLong(cursor.getColumnIndex(ThingTable.ORDER_COLUMN)));
        record.setSyncStatus(cursor.getInt(cursor.getColumnIndex(ThingTable.SYNC_STATUS_COLUMN)));
        record.setRecordStatus(cursor.getInt(cursor.getColumnIndex(ThingTable.RECORD_STATUS_COLUMN)));
        record.setCreateTime(cursor.getString(cursor.getColumnIndex(ThingTable.CREATE_TIME_COLUMN)));
        record.setUpdateTime(cursor.getString(cursor.getColumnIndex(ThingTable.UPDATE_TIME_COLUMN)));
        return record;
    }

    @Override
    public void reset() {

    }

    @Override
    public int markDeleted(final long _id, boolean async) {
        // With async true this returns -1 at once; the number of rows changed arrives later
        // through callback.onDeleted, and only if a callback is set.
        if(async){
            /*async call*/
            new AsyncTask<Long,Integer,Integer>(){
                // The code to be executed in a background thread.
                @Override
                protected Integer doInBackground(Long... params)
                {
                    long _id = params[0];
                    // Reruns this method synchronously on the worker thread, so the lock and
                    // update below also apply to async calls.
                    return markDeleted(_id,false);
                }

                // after executing the code in the thread
                @Override
                protected void onPostExecute(Integer result)
                {
                    super.onPostExecute(result);
                    if(callback != null)callback.onDeleted(result);
                }}.execute(_id);
            return -1;
        }
        // This is a soft delete: the row stays, with record_status set to RECORD_DELETED (1) and
        // sync_status set to SYNC_SYNCED (0). listByStatus skips such rows, but findById and
        // findByUid still return them.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ThingTable.RECORD_STATUS_COLUMN, RECORD_DELETED);
        contentValues.put(ThingTable.SYNC_STATUS_COLUMN, SYNC_SYNCED);
        TomatoDbHelper dbHelper = new TomatoDbHelper(context);
        String[] selectionArgs = new String[]{String.valueOf(_id)};
        // Writes serialize on the shared LOCK across all helper instances, and each one opens,
        // updates and closes the database before the next locked write starts.
        synchronized (TomatoDbHelper.LOCK){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Returns 1 when a row with this _id exists and 0 otherwise, since _id is the primary
            // key.
            int updatedCount =  db.update(ThingTable.TABLE_NAME,contentValues,ThingTable._ID+"="+"?",selectionArgs);
            db.close();
            return updatedCount;
        }
    }

    @Override
    public TaskRecord findById(final long _id, boolean async) {
        TaskRecord taskRecord = null;
        // In async mode this returns null immediately; the found record, or null when none
        // matches, goes to callback.onItem.
        if(async){
            new AsyncTask<Long,Integer,TaskRecord>(){
                // The code to be executed in a background thread.
                @Override
                protected TaskRecord doInBackground(Long... params){
                    long _id = params[0];
                    return findById(_id,false);
                }

                // after executing the code in the thread
                @Override
                protected void onPostExecute(TaskRecord result)
                {
                    super.onPostExecute(result);
                    if(callback != null)callback.onItem(result);
                }}.execute(_id);
            return null;
        }
        TomatoDbHelper dbHelper = new TomatoDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // There is no record_status filter here, so a row marked deleted is still returned.
        Cursor cursor = db.rawQuery("select * from thing where "+ ThingTable._ID+" = ?",new String[]{String.valueOf(_id)});
        if(cursor != null){
            // _id is the primary key, so at most one row matches; an empty cursor leaves the
            // result null.
            if(cursor.moveToFirst()){
                taskRecord = fromCursor(cursor);
            }
            cursor.close();
        }
        db.close();
        return taskRecord;
    }

    @Override
    public int updateById(final ContentValues contentValues, final long _id, boolean async) {
        // When the caller has not set sync_status, it is defaulted to SYNC_SYNCED by writing into
        // the caller's own ContentValues. This happens before the async branch, so the background
        // rerun finds the key already present.
        if(!contentValues.containsKey(ThingTable.SYNC_STATUS_COLUMN)){
            contentValues.put(ThingTable.SYNC_STATUS_COLUMN,SYNC_SYNCED);
        }
        if(async){
            new AsyncTask<ContentValues,Integer,Integer>(){
                // The code to be executed in a background thread.
                @Override
                protected Integer doInBackground(ContentValues... params){
                    return updateById(params[0],_id,false);
                }

                // after executing the code in the thread
                @Override
                protected void onPostExecute(Integer result)
                {
                    super.onPostExecute(result);
                    if(callback != null)callback.onUpdated(result);
                }}.execute(contentValues);
            // In async mode this returns 0 at once, the same value a synchronous update gives when
            // it matches no row; the real count comes through callback.onUpdated.
            return 0;
        }
        TomatoDbHelper dbHelper = new TomatoDbHelper(context);
        String[] selectionArgs = new String[]{String.valueOf(_id)};
        synchronized (TomatoDbHelper.LOCK){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int updatedCount =  db.update(ThingTable.TABLE_NAME,contentValues,ThingTable._ID+"="+"?",selectionArgs);
            db.close();
            return updatedCount;
        }
    }

    /**
     * Same as updateById, but the row is matched on thing_uid. That column is UNIQUE, so the count
     * is 0 or 1.
     */
    public int updateByUid(final ContentValues contentValues, final String uid, boolean async) {
        if(!contentValues.containsKey(ThingTable.SYNC_STATUS_COLUMN)){
            contentValues.put(ThingTable.SYNC_STATUS_COLUMN,SYNC_SYNCED);
        }
        if(async){
            new AsyncTask<ContentValues,Integer,Integer>(){
                // The code to be executed in a background thread.
                @Override
                protected Integer doInBackground(ContentValues... params){
                    return updateByUid(params[0],uid,false);
                }

                // after executing the code in the thread
                @Override
                protected void onPostExecute(Integer result)
                {
                    super.onPostExecute(result);
                    if(callback != null)callback.onUpdated(result);
                }}.execute(contentValues);
            return 0;
        }
        TomatoDbHelper dbHelper = new TomatoDbHelper(context);
        String[] selectionArgs = new String[]{uid};
        synchronized (TomatoDbHelper.LOCK){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int updatedCount =  db.update(ThingTable.TABLE_NAME,contentValues,ThingTable.UID_COLUMN+"="+"?",selectionArgs);
            db.close();
            return updatedCount;
        }
    }

    @Override
    public long insert(final ContentValues contentValues, boolean async) {
        // thing_order is NOT NULL, so a missing value is filled from TimeUtils.nowScaled();
        // listByStatus sorts on this column in descending order.
        if(!contentValues.containsKey(ThingTable.ORDER_COLUMN)){
            contentValues.put(ThingTable.ORDER_COLUMN,TimeUtils.nowScaled());
        }
        // thing_uid is NOT NULL and UNIQUE; when it is absent, it is filled by
        // IdGenerator.buildDefaultUid with ThingTable.DEFAULT_UID.
        if(!contentValues.containsKey(ThingTable.UID_COLUMN)){
            contentValues.put(ThingTable.UID_COLUMN, IdGenerator.buildDefaultUid(context,ThingTable.DEFAULT_UID));
        }
        // Both defaults are set before branching, so the background rerun finds them present and
        // does not fill them again.
        if(async){
            new AsyncTask<ContentValues,Integer,Long>(){
                // The code to be executed in a background thread.
                @Override
                protected Long doInBackground(ContentValues... params){
                    return insert(params[0],false);
                }

                // after executing the code in the thread
                @Override
                protected void onPostExecute(Long result)
                {
                    super.onPostExecute(result);
                    if(callback != null)callback.onInserted(result);
                }}.execute(contentValues);
            // SQLiteDatabase.insert also returns -1 on failure, for example on a duplicate
            // thing_uid; the new row id arrives via callback.onInserted.
            return -1;
        }
        TomatoDbHelper dbHelper = new TomatoDbHelper(context);
        synchronized (TomatoDbHelper.LOCK){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The second argument names _id as the column set to NULL if contentValues were empty;
            // on success the autoincremented row id is returned.
            long _id =  db.insert(ThingTable.TABLE_NAME,ThingTable._ID,contentValues);
            db.close();
            return _id;
        }
    }

    @Override
    public List<TaskRecord> listByStatus(final Integer status, boolean async) {
        // In async mode this list is returned still empty, because the background call builds its
        // own list and delivers that one through callback.onList.
        final List<TaskRecord> dataList = new ArrayList<>();
        if(async){
            new AsyncTask<Integer,Integer,List<TaskRecord>>(){
                @Override
                protected List<TaskRecord> doInBackground(Integer... params)
                {
                    return listByStatus(params[0],false);
                }

                // after executing the code in the thread
                @Override
                protected void onPostExecute(List<TaskRecord> result)
                {
                    super.onPostExecute(result);
                    if(callback != null){
                        callback.onList(result);
                    }
                }}.execute(status);
            return dataList;
        }
        String query = null;
        // A status of -1 lists every thing_status; any other value restricts the list to that
        // status. A null status fails here with a NullPointerException when unboxed. Both queries
        // keep only rows with record_status 0 whose thing_uid is not DEFAULT_NUMBER_ZERO, highest
        // thing_order first.
        if(status.intValue() == -1){
            // thing_order is declared text, so SQLite sorts it as text; values with the same
            // number of digits order as numbers would.
            query = "select * from " + ThingTable.TABLE_NAME + " where " + ThingTable.RECORD_STATUS_COLUMN +" =?  and thing_uid!=? order by " + ThingTable.ORDER_COLUMN +" desc";
        }else{
            query = "select * from " + ThingTable.TABLE_NAME + " where " + ThingTable.STATUS_COLUMN +" =?  AND " + ThingTable.RECORD_STATUS_COLUMN +" =?  and thing_uid!=? order by " + ThingTable.ORDER_COLUMN +" desc";
        }
        TomatoDbHelper dbHelper = new TomatoDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        if(status.intValue() == -1){
            // Arguments follow the placeholders in order. For -1 they are {"0", "0"}, for
            // record_status and thing_uid; for status 2 they are {"2", "0", "0"}.
            cursor = db.rawQuery(query,new String[]{String.valueOf(RECORD_ACTIVE),ThingConstants.DEFAULT_NUMBER_ZERO});
        }else{
            cursor = db.rawQuery(query,new String[]{String.valueOf(status),String.valueOf(RECORD_ACTIVE),ThingConstants.DEFAULT_NUMBER_ZERO});
        }
        if(cursor != null){
            // moveToFirst is false on an empty result, so no matching rows gives an empty list,
            // never null.
            if(cursor.moveToFirst()){
                do{
                    TaskRecord taskRecord = fromCursor(cursor);
                    dataList.add(taskRecord);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return dataList;
    }

    /**
     * Uid counterpart of findById: thing_uid is UNIQUE, so at most one row matches, deleted rows
     * included; in async mode the result goes to callback.onItem.
     */
    public TaskRecord findByUid(final String uid, boolean async) {
        TaskRecord taskRecord = null;
        if(async){
            new AsyncTask<String,Integer,TaskRecord>(){
                // The code to be executed in a background thread.
                @Override
                protected TaskRecord doInBackground(String... params) {
                    String _uid = params[0];
                    return findByUid(_uid,false);
                }

                // after executing the code in the thread
                @Override
                protected void onPostExecute(TaskRecord result)
                {
                    super.onPostExecute(result);
                    if(callback != null)callback.onItem(result);
                }}.execute(uid);
            return null;
        }
        TomatoDbHelper dbHelper = new TomatoDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from thing where "+ ThingTable.UID_COLUMN+" = ?",new String[]{uid});
        if(cursor != null){
            if(cursor.moveToFirst()){
                taskRecord = fromCursor(cursor);
            }
            cursor.close();
        }
        db.close();
        return taskRecord;
    }

    /**
     * Returns this so it can be chained after the constructor; the new callback also receives
     * results from async calls still running.
     */
    public ThingDaoImpl setCallback(DataCallback callback){
        this.callback = callback;
        return this;
    }

    /**
     * Column names and DDL for the thing table; _ID comes from BaseColumns as "_id".
     */
    public static abstract class ThingTable implements BaseColumns {
        public static final String TABLE_NAME = "thing";
        /**
         * The prefix that insert passes to buildDefaultUid.
         */
        public static final String DEFAULT_UID = "001";
        public static final String UID_COLUMN = "thing_uid", S_ID_COLUMN = "s_id",CREATOR_ID_COLUMN = "creator_id",CONTENT_COLUMN = "content",STATUS_COLUMN = "thing_status",ORDER_COLUMN = "thing_order",RECORD_STATUS_COLUMN = "record_status",
                CREATE_TIME_COLUMN = "c_time",UPDATE_TIME_COLUMN = "u_time",SYNC_STATUS_COLUMN = "sync_status";
        /**
         * IF NOT EXISTS lets onCreate run again on an existing file without error. New rows
         * default to record_status RECORD_ACTIVE (0) and sync_status SYNC_SYNCED (0). thing_uid,
         * content and thing_order are NOT NULL with no default; insert fills the first and last,
         * so content must come from the caller.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "`("+
                "`"+ _ID + "` INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "`"+ UID_COLUMN +"` text NOT NULL UNIQUE,"+
                "`"+ S_ID_COLUMN +"` text default "+DEFAULT_TEXT_ZERO+","+
                "`"+ CREATOR_ID_COLUMN +"` text default "+DEFAULT_TEXT_ZERO+","+
                "`"+ CONTENT_COLUMN +"` text NOT NULL,"+
                "`"+ STATUS_COLUMN +"` integer default "+StatusStrings.SYNC_PENDING+","+
                "`"+ ORDER_COLUMN +"` text NOT NULL,"+
                "`"+ CREATE_TIME_COLUMN +"` text default "+DEFAULT_NUMBER_ZERO+","+
                "`"+ UPDATE_TIME_COLUMN +"` text default "+DEFAULT_NUMBER_ZERO+","+
                "`"+ SYNC_STATUS_COLUMN +"` integer default "+SYNC_SYNCED+","+
                "`"+ RECORD_STATUS_COLUMN +"` integer default "+RECORD_ACTIVE+")";
    }

}
