/*
 * Drives the task screens through Robolectric: the edit screen creating and then changing a thing,
 * the all-things list finishing and deleting one, and the detail screen listing a thing's
 * tomatoes. Each test stores data through ThingRepository, builds the activity with setup and acts
 * on its views. It then checks the result intent, stored fields via waitForSynced, a toast or the
 * next started activity.
 */
package net.renretix.tomato.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import net.renretix.tomato.AppTestBase;
import net.renretix.tomato.R;
import net.renretix.tomato.util.TomatoShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TaskScreensTest extends AppTestBase {

    /**
     * Creates a thing through TomatoShareUtils, gives it the content and saves it in the
     * repository, so a screen built afterwards can load it.
     */
    private EtTomatoThing saveThing(String content) {
        EtTomatoThing thing = TomatoShareUtils.createTomatoThing(app());
        thing.setContent(content);
        ThingRepository.getInstance(app()).save(null, false, thing);
        return thing;
    }

    /**
     * setup runs create, start and resume, so the views exist before the content is typed; the
     * returned shadow exposes the result code and intent that the save click sets.
     */
    private ShadowActivity editAndSave(Intent intent, String content) {
        AcTaskEdit edit = Robolectric.buildActivity(AcTaskEdit.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_content)).setText(content);
        edit.findViewById(R.id.bt_save).performClick();
        return shadowOf(edit);
    }

    /**
     * Mode 1 is expected to create a thing and hand it back under the thing extra; mode 2 is given
     * that same thing, so both saves land on one uuid, first as "plan" and then as "plan the
     * week".
     */
    @Test
    public void taskEditCreatesANewThingAndEditsAGivenOne() throws Exception {
        ShadowActivity created = editAndSave(new Intent(app(), AcTaskEdit.class).putExtra("net.renretix.tomato.mode", 1), "plan");
        assertEquals(Activity.RESULT_OK, created.getResultCode());
        EtTomatoThing thing = (EtTomatoThing) created.getResultIntent().getSerializableExtra("net.renretix.tomato.thing");
        waitForSynced(thing.getUuid(), "content", "plan");

        Intent edit = new Intent(app(), AcTaskEdit.class).putExtra("net.renretix.tomato.mode", 2)
                .putExtra("net.renretix.tomato.thing", thing);
        ShadowActivity edited = editAndSave(edit, "plan the week");
        assertEquals(Activity.RESULT_OK, edited.getResultCode());
        waitForSynced(thing.getUuid(), "content", "plan the week");
    }

    /**
     * The list fills asynchronously, so the test waits for its one row. Check should set status 1
     * and show the finished tip; a long click has to reveal the delete button before it can be
     * clicked, and then recordStatus should reach 1.
     */
    @Test
    public void allThingsChecksAndDeletesThings() throws Exception {
        EtTomatoThing thing = saveThing("read");
        AcAllThings all = Robolectric.buildActivity(AcAllThings.class).setup().get();
        final RecyclerView list = (RecyclerView) all.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.ibt_check).performClick();
        waitForSynced(thing.getUuid(), "status", 1);
        assertEquals(app().getString(R.string.tip_thing_finished), ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).performLongClick();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.ibt_delet).isShown());
        list.getChildAt(0).findViewById(R.id.ibt_delet).performClick();
        waitForSynced(thing.getUuid(), "recordStatus", 1);
    }

    /**
     * Two finished type 1 tomatoes of 25 minutes start at 60000 ms and 7200000 ms. Three rows are
     * expected: the header at position 0, then the 7200000 one at position 1 since the newest
     * comes first, with its range and a 25-minute text.
     */
    @Test
    public void thingDetailListsTheTomatoesNewestFirstUnderItsHeader() throws Exception {
        EtTomatoThing thing = saveThing("practice");
        for (long start : new long[]{60000L, 7200000L}) {
            EtTomato tomato = TomatoShareUtils.createTomato(app(), thing);
            tomato.setTomatoType(1);
            tomato.setStatus(1);
            tomato.setStartTime(start);
            tomato.setEndTime(start + 25 * 60000L);
            ThingRepository.getInstance(app()).save(null, false, tomato);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(AcThingDetail.EXTRA_THING, thing);
        AcThingDetail detail = Robolectric.buildActivity(AcThingDetail.class,
                new Intent(app(), AcThingDetail.class).putExtras(bundle)).setup().get();
        final RecyclerView list = (RecyclerView) detail.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 3);

        assertEquals("practice", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        TextView newest = (TextView) list.getChildAt(1).findViewById(R.id.tv_duration);
        assertEquals(net.renretix.tomato.util.support.TimeUtils.formatRange(7200000L, 7200000L + 25 * 60000L),
                newest.getText().toString());
        assertEquals(app().getString(R.string.txt_work_dis, 25),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_dis)).getText().toString());

        // Clicking the header row should open the timing screen in start mode.
        list.getChildAt(0).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(AcTiming.class.getName(), started.getComponent().getClassName());
        assertEquals(AcTiming.MODE_START, started.getIntExtra(AcTiming.EXTRA_ACTION, 0));
    }
}
