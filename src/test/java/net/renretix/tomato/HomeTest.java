/*
 * Drives the home list of AcMain against the local database. Each test stores things with
 * saveThing, opens the screen with startHome, then acts on the rows or on the ThingAdapter found
 * inside the list's wrapper adapters. It reads the stored rows back with stored. The list puts the
 * largest sequence first and leaves out a row with recordStatus 1.
 */
package net.renretix.tomato;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import net.renretix.tomato.ui.AcTiming;
import net.renretix.tomato.ui.thing.ThingAdapter;
import net.renretix.tomato.util.TomatoShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Builds the thing with the app's own factory, so its uuid and other fields come from there,
     * then saves it locally; the sequence given here decides its place in the list.
     */
    private EtTomatoThing saveThing(String content, long sequence) {
        EtTomatoThing thing = TomatoShareUtils.createTomatoThing(app());
        thing.setContent(content);
        thing.setSequence(sequence);
        ThingRepository.getInstance(app()).save(null, false, thing);
        return thing;
    }

    /**
     * Waits for both counts because the adapter fills in the background and the rows are laid out
     * later; checking the adapter alone could leave getChildAt returning null.
     */
    private RecyclerView startHome(int rows) throws Exception {
        AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private List<EtTomatoThing> stored(String sql) {
        return ThingRepository.getInstance(app()).rawQuery(EtTomatoThing.class, sql, null, false, null);
    }

    @Test
    public void listsActiveThingsNewestFirstAndTheActionIconStartsWork() throws Exception {
        saveThing("older", 1000L);
        EtTomatoThing newer = saveThing("newer", 2000L);
        EtTomatoThing deleted = saveThing("deleted", 3000L);
        // Re-saving with recordStatus 1 keeps "deleted" out of the list even though its sequence
        // 3000 is the largest, so only two rows are expected.
        deleted.setRecordStatus(1);
        ThingRepository.getInstance(app()).save(null, false, deleted);

        RecyclerView list = startHome(2);
        // "newer" at 2000 comes before "older" at 1000, so row 0 holds the newer thing and its
        // action icon is the one tapped.
        assertEquals("newer", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        list.getChildAt(0).findViewById(R.id.ibt).performClick();

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(AcTiming.class.getName(), started.getComponent().getClassName());
        assertEquals(AcTiming.MODE_START, started.getIntExtra(AcTiming.EXTRA_ACTION, 0));
        EtTomato tomato = (EtTomato) started.getSerializableExtra(AcTiming.EXTRA_TOMATO);
        assertEquals(Integer.valueOf(1), tomato.getTomatoType());
        assertEquals(newer.getUuid(), tomato.getThingUuid());
    }

    @Test
    public void aDragInEditModePersistsTheNewOrder() throws Exception {
        saveThing("c", 1000L);
        saveThing("b", 2000L);
        EtTomatoThing a = saveThing("a", 3000L);
        RecyclerView list = startHome(3);
        // A long press on a row's container switches the adapter into edit mode, which the move
        // below relies on.
        list.getChildAt(0).findViewById(R.id.container).performLongClick();
        ThingAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), ThingAdapter.class);
        assertEquals(ThingAdapter.MODE_EDIT, adapter.getMode());

        // With a at 3000, b at 2000 and c at 1000, moving row 0 to row 1 gives b, a, c. The
        // awaited 1500 lies halfway between b's 2000 and c's 1000, and waitForSynced checks both
        // the local row and the server copy.
        adapter.onMoveItem(0, 1);
        waitForSynced(a.getUuid(), "sequence", 1500L);

        List<EtTomatoThing> order = stored("select * from tomatoThing order by sequence desc");
        assertEquals("b", order.get(0).getContent());
        assertEquals("a", order.get(1).getContent());
        assertEquals("c", order.get(2).getContent());
        assertEquals(Long.valueOf(1500L), order.get(1).getSequence());
    }

    @Test
    public void aSwipeToTheRightDeletesTheThing() throws Exception {
        saveThing("keep", 2000L);
        EtTomatoThing gone = saveThing("gone", 1000L);
        RecyclerView list = startHome(2);
        ThingAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), ThingAdapter.class);

        // "gone" has the smaller sequence, so it sits at position 1 below "keep".
        SwipeResultAction action = adapter.onSwipeItem(
                (ThingAdapter.ThingViewHolder) list.findViewHolderForAdapterPosition(1), 1, 4);
        // Both steps of the swipe result are called by hand, performAction then slideAnimationEnd,
        // and the checks below come only after both.
        action.performAction();
        action.slideAnimationEnd();

        assertEquals(1, adapter.getItemCount());
        // The swiped thing stays in the table with recordStatus 1 rather than being removed, and
        // only "keep" remains at 0.
        List<EtTomatoThing> rows = stored("select * from tomatoThing where recordStatus = 1");
        assertEquals(1, rows.size());
        assertEquals(gone.getUuid(), rows.get(0).getUuid());
        assertTrue(stored("select * from tomatoThing where recordStatus = 0").get(0).getContent().equals("keep"));
    }
}
