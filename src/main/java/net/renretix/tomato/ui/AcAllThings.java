/*
 * Lists every live task and lets the user open, edit, delete or check each one, keeping local
 * storage and sync in step with those changes. The things list is owned here and handed to
 * TomatoThingAdapter, so each change edits the list and then sends the matching notify call. Rows
 * are reloaded from the local database on every resume, while the create and edit screens hand
 * their task back through onActivityResult, which patches the list first. A long press switches
 * the adapter to edit mode, and the floating button or the back key switches it back.
 */
package net.renretix.tomato.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.melnykov.fab.FloatingActionButton;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.umeng.analytics.MobclickAgent;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.renrofen.libdata.dao.sync.realtime.RealtimeSync;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.db.local.listener.query.DbCallback;
import me.renrofen.libutil.StringUtil;

import net.renretix.tomato.R;
import net.renretix.tomato.adapter.TomatoThingAdapter;
import net.renretix.tomato.storage2.StatusStrings;
import net.renretix.tomato.storage2.ThingConstants;
import net.renretix.tomato.ui.base.ToolbarActivity;
import net.renretix.tomato.util.TomatoShareUtils;
import net.renretix.tomato.util.support.DividerItemDecoration;

public class AcAllThings extends ToolbarActivity {

    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private TomatoThingAdapter adapter;

    /**
     * Same list instance the adapter renders; change it only together with an adapter notify call.
     */
    private List<EtTomatoThing> things;

    /**
     * Removes the row from the screen first, then marks the record deleted rather than dropping
     * it. Tasks whose uuid is empty or a single character are only saved to the local repository.
     * All others get sync status 3 and are passed to RealtimeSync.
     */
    private void deleteThing(String uuid) {
        int index = indexOfThing(uuid);
        EtTomatoThing thing = findThing(uuid);
        things.remove(index);
        adapter.notifyItemRemoved(index);

        thing.setRecordStatus(ThingConstants.RECORD_DELETED);
        if (TomatoShareUtils.isEmptyOrSingleChar(thing.getUuid())) {
            ThingRepository.getInstance(context).save(null, true, thing);
        } else {
            thing.setSyncStatus(3);
            RealtimeSync.getInstance(context).syncEntity(null, true, "AcAllThings", thing);
        }
    }

    /**
     * Opens AcTaskEdit in edit mode with the task serialized into the bundle. Request code 12
     * makes onActivityResult copy the edited content back. An unknown uuid does nothing.
     */
    private void editThing(String uuid) {
        EtTomatoThing thing = findThing(uuid);
        if (thing != null) {
            Intent itCreateNew = new Intent();
            itCreateNew.setClass(AcAllThings.this, AcTaskEdit.class);
            Bundle bundleData = new Bundle();
            bundleData.putInt(AcTaskEdit.EXTRA_MODE, AcTaskEdit.MODE_EDIT);
            bundleData.putSerializable(AcTaskEdit.EXTRA_THING, thing);
            itCreateNew.putExtras(bundleData);
            startActivityForResult(itCreateNew, 12);
        }
    }

    /**
     * Linear scan that returns the first task whose uuid equals the given one, or null when none
     * matches.
     */
    private EtTomatoThing findThing(String uuid) {
        for (final EtTomatoThing thing : things) {
            if (thing.getUuid().equals(uuid)) {
                return thing;
            }
        }

        return null;
    }

    /**
     * Same scan as findThing but returns the position, or -1 when absent. With duplicate uuids
     * both methods land on the first match.
     */
    private int indexOfThing(String uuid) {
        for (int index = 0; index < things.size(); index++) {
            final EtTomatoThing thing = things.get(index);
            if (thing.getUuid().equals(uuid)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Sets the adapter mode and restyles the floating button to match. Edit mode gets a done icon
     * in the second accent colours; any other mode gets an add icon in the main accent colours.
     */
    private void setFabMode(int mode) {
        if (mode == TomatoThingAdapter.MODE_EDIT) {
            adapter.setMode(mode);
            IconicsDrawable fablus = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_done).color(Color.WHITE).sizeDp(24);
            fab.setImageDrawable(fablus);
            fab.setColorNormal(getResources().getColor(R.color.colorAccent2));
            fab.setColorPressed(getResources().getColor(R.color.colorAccent2Dark));
            fab.setColorRipple(getResources().getColor(R.color.colorAccent2Darker));
        } else {
            adapter.setMode(mode);
            IconicsDrawable fablus = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_add).color(Color.WHITE).sizeDp(24);
            fab.setImageDrawable(fablus);
            fab.setColorNormal(getResources().getColor(R.color.colorAccent));
            fab.setColorPressed(getResources().getColor(R.color.colorAccentDark));
            fab.setColorRipple(getResources().getColor(R.color.colorAccentDarker));
        }
    }

    /**
     * Flips a task between finished and unfinished: a status equal to SYNC_DONE becomes 0 and
     * anything else becomes 1, as the Unfinish and Finish event labels record. The row is redrawn
     * before saving. The same uuid rule as deleteThing then picks a local save or RealtimeSync,
     * here with sync status 2.
     */
    private void toggleThingStatus(String uuid) {
        HashMap<String, String> eventMap;
        final EtTomatoThing sthing = findThing(uuid);

        final int index = indexOfThing(uuid);

        if (sthing.getStatus().intValue() == StatusStrings.SYNC_DONE.intValue()) {
            sthing.setStatus(0);

            eventMap = new HashMap<>();
            eventMap.put("AllThing_Check_Status", "Unfinish");
            MobclickAgent.onEvent(context, "AllThing_Task_Check", eventMap);
        } else {
            sthing.setStatus(1);

            eventMap = new HashMap<>();
            eventMap.put("AllThing_Check_Status", "Finish");
            MobclickAgent.onEvent(context, "AllThing_Task_Check", eventMap);
        }
        adapter.notifyItemChanged(index);

        if (TomatoShareUtils.isEmptyOrSingleChar(sthing.getUuid())) {
            ThingRepository.getInstance(context).save(null, true, sthing);
        } else {
            sthing.setSyncStatus(2);

            RealtimeSync.getInstance(context).syncEntity(null, true, "AcAllThings", sthing);
        }
        // Reads the status after the flip, so the tip describes the state the task was just moved
        // into.
        TomatoShareUtils.showThingStatusTip(context, sthing.getStatus());
    }

    /**
     * Receives row gestures from the adapter. Each action carries the task uuid, and an empty uuid
     * is ignored before any event is logged.
     */
    private TomatoThingAdapter.ThingActionListener itemListener = new TomatoThingAdapter.ThingActionListener() {
        @Override
        public void onLongPress() {
            MobclickAgent.onEvent(context, "AllThing_Task_LongPress");
            setFabMode(TomatoThingAdapter.MODE_EDIT);
        }

        @Override
        public void onItemAction(String uuid, int action) {
            if (StringUtil.isEmpty(uuid)) {
                return;
            }

            HashMap<String, String> eventMap;
            if (action == TomatoThingAdapter.ACTION_EDIT) {
                eventMap = new HashMap<>();
                eventMap.put("Task_Edit_Type", "Modify");
                MobclickAgent.onEvent(context, "AllThing_Task_Edit", eventMap);

                editThing(uuid);
            } else if (action == TomatoThingAdapter.ACTION_DELETE) {

                eventMap = new HashMap<>();
                eventMap.put("Task_Edit_Type", "Delete");
                MobclickAgent.onEvent(context, "AllThing_Task_Edit", eventMap);

                deleteThing(uuid);
            }
            else if (action == TomatoThingAdapter.ACTION_CHECK) {
                toggleThingStatus(uuid);
            }
            else if (action == TomatoThingAdapter.ACTION_ROOT_CLICK) {
                MobclickAgent.onEvent(context,"AllThing_Task_View");
                Bundle bundles = new Bundle();
                bundles.putSerializable(AcThingDetail.EXTRA_THING, findThing(uuid));
                AcThingDetail.start(context, bundles);
            }
        }
    };

    /**
     * Fetches rows whose recordStatus is "0" and whose uuid is not "0", highest sequence first,
     * and replaces the whole list. On a query error the current rows stay as they are.
     */
    private void loadThings() {
        String sql = "select * from tomatoThing where recordStatus =? and uuid!=? order by sequence desc";
        String[] conds = {"0", "0"};
        ThingRepository.getInstance(context).rawQuery(EtTomatoThing.class, sql, conds, true, new DbCallback<List<EtTomatoThing>>() {
            @Override
            public void onResult(List<EtTomatoThing> data, ApiError error) {
                if (error == null) {
                    things.clear();
                    things.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The adapter wraps this exact list, so later edits to things appear after a notify call.
        things = new ArrayList<>();
        adapter = new TomatoThingAdapter(things);
        adapter.setListener(itemListener);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView.setText(R.string.title_all_things);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        IconicsDrawable fablus = new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_add).color(Color.WHITE).sizeDp(24);
        fab.setImageDrawable(fablus);
        // In edit mode the button acts as done and returns to normal mode. Otherwise it opens
        // AcTaskEdit to create a task, with request code 11 so the result is inserted at the top.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getMode() == TomatoThingAdapter.MODE_EDIT) {
                    setFabMode(TomatoThingAdapter.MODE_NORMAL);

                    HashMap<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("AllThing_ListModeRestore_Key", "OkBtn");
                    MobclickAgent.onEvent(context, "AllThing_ListModeRestore", eventMap);
                } else {

                    HashMap<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("Task_Edit_Type", "New");
                    MobclickAgent.onEvent(context, "AllThing_Task_Edit", eventMap);

                    Intent itCreateNew = new Intent();
                    itCreateNew.setClass(AcAllThings.this, AcTaskEdit.class);
                    Bundle bundleData = new Bundle();
                    bundleData.putInt(AcTaskEdit.EXTRA_MODE, AcTaskEdit.MODE_NEW);
                    itCreateNew.putExtras(bundleData);
                    startActivityForResult(itCreateNew, 11);
                }
            }
        });
        // Links the button to the list so it hides and shows as the list scrolls.
        fab.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onMenuItemClicked(int itemId) {
        super.onMenuItemClicked(itemId);
    }

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_allthings);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers this before onResume, so loadThings reloads the list right afterwards
        // anyway; these patches show the change at once.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ICYS", "on activity result,resultCode:" + resultCode);

        // A new task is inserted at position 0, and the list scrolls there so it is visible.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle.containsKey(AcTaskEdit.EXTRA_THING)) {
                EtTomatoThing thing = (EtTomatoThing) bundle.getSerializable(AcTaskEdit.EXTRA_THING);
                things.add(0, thing);
                adapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            Log.d("ICYS", "on activity result,Modify");
            Bundle bundle = data.getExtras();
            if (bundle.containsKey(AcTaskEdit.EXTRA_THING)) {
                EtTomatoThing thing = (EtTomatoThing) bundle.getSerializable(AcTaskEdit.EXTRA_THING);

                final String uuid = thing.getUuid();

                int index = indexOfThing(uuid);
                if (index >= 0) {
                    things.get(index).setContent(thing.getContent());
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While in edit mode the back key only leaves edit mode, logging it as a system back, and
        // the screen stays open.
        if (adapter.getMode() == TomatoThingAdapter.MODE_EDIT) {

            setFabMode(TomatoThingAdapter.MODE_NORMAL);

            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("AllThing_ListModeRestore_Key", "BackSys");
            MobclickAgent.onEvent(context, "AllThing_ListModeRestore", eventMap);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list each time the screen comes back into view, including
        // after the editor or detail screen closes.
        loadThings();
        MobclickAgent.onResume(this);
    }
}
