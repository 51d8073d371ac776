/*
 * Keeps a batch of entities in step between the device and the server. The batch is first saved
 * through ThingRepository on the caller's thread. Then, on a pool thread or the caller's, the
 * batch is posted to the server path "sync" as table/row pairs under the tag. Each entity's
 * syncStatus is then set by reflection and the batch is saved a second time. The DbCallback gets
 * the same list and any error, on the main thread.
 */
package me.renrofen.libdata.dao.sync.realtime;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.db.local.listener.query.DbCallback;
import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.remote.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves entities locally at once, then sends them to the server; the ones the server took are marked
 * synced (syncStatus 0) and saved again. A failed send leaves them pending.
 */
public class RealtimeSync {
    private static final Integer SYNCED = 0;

    private final Context context;

    private RealtimeSync(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Builds a fresh object on each call; the only state the calls share is the ThingRepository
     * singleton.
     */
    public static RealtimeSync getInstance(Context context) {
        return new RealtimeSync(context);
    }

    public void syncEntity(DbCallback<List<Object>> callback, boolean async, String tag, Object entity) {
        syncEntities(callback, async, tag, Collections.singletonList(entity));
    }

    public void syncEntities(final DbCallback<List<Object>> callback, boolean async, final String tag,
                             final List<Object> entities) {
        // A shallow copy: later changes to the caller's list don't alter the batch, but syncStatus
        // is still set on the caller's own entity objects.
        final List<Object> saved = new ArrayList<>(entities);
        final ThingRepository repository = ThingRepository.getInstance(context);
        // The local save comes first and at once, so a query made right after this call sees it.
        repository.saveThings(null, false, saved);
        Runnable work = new Runnable() {
            @Override
            public void run() {
                ApiError error = null;
                try {
                    JSONArray rows = new JSONArray();
                    for (Object entity : saved) {
                        // An EtTomatoThing becomes {"table": "tomatoThing", "row": {...}}, where
                        // the row is ApiClient.toJson's map of all its fields.
                        rows.put(new JSONObject().put("table", ThingRepository.tableName(entity.getClass()))
                                                 .put("row", ApiClient.toJson(entity)));
                    }
                    // post throws unless the server answers with code 0, so the status changes
                    // below happen only after a successful send. The answer's data is not used.
                    ApiClient.post("sync", new JSONObject().put("tag", tag).put("rows", rows));
                    for (Object entity : saved) {
                        // An entity class without a syncStatus field throws here. Entities earlier
                        // in the batch keep their new status in memory, but the second save is
                        // skipped.
                        Field status = entity.getClass().getDeclaredField("syncStatus");
                        status.setAccessible(true);
                        status.set(entity, SYNCED);
                    }
                    // The rows already exist from the first save, so this pass updates them by
                    // uuid.
                    repository.saveThings(null, false, saved);
                } catch (ApiError e) {
                    error = e;
                } catch (Exception e) {
                    // Code 0 marks a local failure, apart from -1 for the network and the server's
                    // own codes.
                    error = new ApiError(0, e.getMessage());
                }
                final ApiError failure = error;
                if (callback != null) {
                    // The callback is posted to the main thread's queue rather than called inline,
                    // even when async is false.
                    ApiClient.onMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(saved, failure);
                        }
                    });
                }
            }
        };
        // With async false, the network call blocks the calling thread until the server answers or
        // fails.
        if (async) {
            ApiClient.background(work);
        } else {
            work.run();
        }
    }
}
