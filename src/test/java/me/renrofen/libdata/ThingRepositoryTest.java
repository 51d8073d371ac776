/*
 * Tests ThingRepository's save, saveThings, findOne and rawQuery on things and tomatoes built by
 * TomatoShareUtils. Calls with false and a null callback return their result directly. The last
 * test passes true and waits for the callback, to check that it arrives on the main thread with
 * the saved list.
 */
package me.renrofen.libdata;

import android.os.Looper;

import net.renretix.tomato.AppTestBase;
import net.renretix.tomato.util.TomatoShareUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.db.local.listener.query.DbCallback;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import me.renrofen.libdata.error.ApiError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class ThingRepositoryTest extends AppTestBase {

    /**
     * Builds a work tomato (type 1) for the thing with the given start time. The end time is left
     * unset.
     */
    private EtTomato tomato(EtTomatoThing thing, long start) {
        EtTomato tomato = TomatoShareUtils.createTomato(app(), thing);
        tomato.setTomatoType(1);
        tomato.setStartTime(start);
        return tomato;
    }

    @Test
    public void saveFindOneAndTheCodesQueryRoundTrip() {
        ThingRepository repository = ThingRepository.getInstance(app());
        EtTomatoThing thing = TomatoShareUtils.createTomatoThing(app());
        thing.setContent("write the report");
        repository.save(null, false, thing);
        // Both tomatoes carry the thing's uuid, which the thingUuid query below relies on.
        repository.saveThings(null, false, tomato(thing, 1000L), tomato(thing, 2000L));

        // A probe with only the uuid set is enough for findOne to locate the row.
        EtTomatoThing probe = new EtTomatoThing();
        probe.setUuid(thing.getUuid());
        EtTomatoThing found = repository.findOne(probe, false, null);
        assertEquals("write the report", found.getContent());
        assertEquals(thing.getLocalId(), found.getLocalId());
        // A newly created thing comes back with status 0.
        assertEquals(Integer.valueOf(0), found.getStatus());

        List<EtTomato> tomatoes = repository.rawQuery(EtTomato.class, "select * from tomato where thingUuid =?",
                new String[]{thing.getUuid()}, false, null);
        assertEquals(2, tomatoes.size());
        // An end time that was never set comes back as 0. The query has no order by, and this
        // holds for either row because neither has an end time.
        assertEquals(Long.valueOf(0), tomatoes.get(0).getEndTime());

        // An unknown uuid makes findOne return null rather than throw.
        probe.setUuid("no such uuid");
        assertNull(repository.findOne(probe, false, null));
    }

    @Test
    public void saveOfAKnownUuidUpdatesItsRow() {
        ThingRepository repository = ThingRepository.getInstance(app());
        EtTomatoThing thing = TomatoShareUtils.createTomatoThing(app());
        thing.setContent("first");
        repository.save(null, false, thing);
        // The local id is captured after the first save, so the assertion below proves the second
        // save updated that same row.
        Long localId = thing.getLocalId();
        thing.setContent("second");
        repository.save(null, false, thing);

        List<EtTomatoThing> rows = repository.rawQuery(EtTomatoThing.class, "select * from tomatoThing where uuid = ?",
                new String[]{thing.getUuid()}, false, null);
        // Saving a known uuid again must not insert a second row.
        assertEquals(1, rows.size());
        assertEquals("second", rows.get(0).getContent());
        assertEquals(localId, rows.get(0).getLocalId());
    }

    @Test
    public void asyncCallsAnswerOnTheMainThreadAndAListIsSavedWhole() throws Exception {
        ThingRepository repository = ThingRepository.getInstance(app());
        List<Object> things = new ArrayList<>();
        for (String content : Arrays.asList("a", "b", "c")) {
            EtTomatoThing thing = TomatoShareUtils.createTomatoThing(app());
            thing.setContent(content);
            things.add(thing);
        }
        // Called with true and no callback, saveThings returns null instead of a result.
        assertNull(repository.saveThings(null, true, things));

        final AtomicReference<Thread> thread = new AtomicReference<>();
        final AtomicReference<List<EtTomatoThing>> answer = new AtomicReference<>();
        // Null selection args are fine here because the query has no placeholders. Ordering by
        // content puts "c" last.
        repository.rawQuery(EtTomatoThing.class, "select * from tomatoThing order by content", null, true,
                new DbCallback<List<EtTomatoThing>>() {
                    @Override
                    public void onResult(List<EtTomatoThing> data, ApiError error) {
                        thread.set(Thread.currentThread());
                        answer.set(data);
                    }
                });
        waitFor(() -> answer.get() != null);
        // The callback must run on the main looper's thread, not on a worker.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(3, answer.get().size());
        assertEquals("c", answer.get().get(2).getContent());
        // The asynchronously saved thing still gets a local id.
        assertNotNull(answer.get().get(2).getLocalId());
    }
}
