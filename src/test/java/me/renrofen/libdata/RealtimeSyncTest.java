/*
 * Tests RealtimeSync against a server reached through LibConfig.SERVER_URL. sync waits for the
 * asynchronous callback, and storedWithSyncStatus checks the local row. The test first syncs
 * against an unreachable address and expects a network error with the thing stored as pending
 * (status 1). It then syncs with the real address and expects no error, status 0, and the content
 * on the server.
 */
package me.renrofen.libdata;

import net.renretix.tomato.AppTestBase;
import net.renretix.tomato.util.TomatoShareUtils;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import me.renrofen.libdata.config.LibConfig;
import me.renrofen.libdata.dao.sync.realtime.RealtimeSync;
import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.db.local.listener.query.DbCallback;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import me.renrofen.libdata.error.ApiError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RealtimeSyncTest extends AppTestBase {

    private ApiError sync(EtTomatoThing thing) throws Exception {
        // The error is wrapped in an array so that a successful answer (a null error) still makes
        // answer non-null and ends the wait.
        final AtomicReference<ApiError[]> answer = new AtomicReference<>();
        RealtimeSync.getInstance(app()).syncEntity(new DbCallback<List<Object>>() {
            @Override
            public void onResult(List<Object> data, ApiError error) {
                answer.set(new ApiError[]{error});
            }
        }, true, "test", thing);
        waitFor(() -> answer.get() != null);
        return answer.get()[0];
    }

    private boolean storedWithSyncStatus(EtTomatoThing thing, int syncStatus) {
        // With false and a null callback, rawQuery returns the rows directly. Exactly one row must
        // match both uuid and status.
        return ThingRepository.getInstance(app()).rawQuery(EtTomatoThing.class,
                "select * from tomatoThing where uuid = ? and syncStatus = ?",
                new String[]{thing.getUuid(), String.valueOf(syncStatus)}, false, null).size() == 1;
    }

    @Test
    public void anEntityIsSyncedOnceTheServerTookItAndStaysPendingOtherwise() throws Exception {
        EtTomatoThing thing = TomatoShareUtils.createTomatoThing(app());
        thing.setContent("sync me");

        String address = LibConfig.SERVER_URL;
        // Port 1 on localhost is not expected to accept connections, so the sync fails. The
        // finally block restores the real address for everything that follows.
        LibConfig.SERVER_URL = "http://127.0.0.1:1/api/";
        try {
            assertEquals(ApiError.CODE_NETWORK, sync(thing).getCode());
        } finally {
            LibConfig.SERVER_URL = address;
        }
        // A failed sync still stores the thing locally, marked pending.
        assertTrue(storedWithSyncStatus(thing, 1));

        assertNull(sync(thing));
        assertTrue(storedWithSyncStatus(thing, 0));
        assertEquals("sync me", server.select("select content from tomatoThing where uuid = ?", thing.getUuid())
                .getJSONObject(0).getString("content"));
        // The entity object itself gets its local id once it is stored.
        assertNotNull(thing.getLocalId());
    }
}
