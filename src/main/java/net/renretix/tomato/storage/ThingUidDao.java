package net.renretix.tomato.storage;

import android.content.ContentValues;

import java.util.List;

import net.renretix.tomato.storage.entity.UserProfile;

/**
 * The same shape as ThingDao for UserProfile rows, except that listing filters by a String key.
 */
public interface ThingUidDao {
    long insert(ContentValues values, boolean async);
    int updateById(ContentValues values,long _id,boolean async);
    int markDeleted(long _id,boolean async);
    UserProfile findById(long _id, boolean async);
    List<UserProfile> listByStatusKey(String statusKey, boolean async);
    void reset();
}
