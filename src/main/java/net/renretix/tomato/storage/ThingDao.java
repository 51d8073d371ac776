/*
 * Declares storage for TaskRecord rows: insert, update or mark deleted by row id, find by id, and
 * list by status, each with an async flag.
 */
package net.renretix.tomato.storage;

import android.content.ContentValues;

import java.util.List;

import net.renretix.tomato.storage.entity.TaskRecord;

public interface ThingDao {
    long insert(ContentValues values, boolean async);
    int updateById(ContentValues values,long _id,boolean async);
    int markDeleted(long _id,boolean async);
    TaskRecord findById(long _id,boolean async);
    List<TaskRecord> listByStatus(Integer thingStatus, boolean async);
    void reset();
}
