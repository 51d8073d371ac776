package net.renretix.tomato.storage;

import android.content.ContentValues;

import java.util.List;

import net.renretix.tomato.storage.bean.Tomato;

/**
 * The same shape as ThingDao for Tomato rows, except that listing filters by a thing uid.
 */
public interface ThingUidDao {
    long insert(ContentValues values, boolean async);
    int updateById(ContentValues values,long _id,boolean async);
    int markDeleted(long _id,boolean async);
    Tomato findById(long _id, boolean async);
    List<Tomato> listByThingUid(String thingUid, boolean async);
    void reset();
}
