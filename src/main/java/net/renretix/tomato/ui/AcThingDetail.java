/*
 * Shows one thing with its tomatoes. initData reads the thing and the caller's name from the
 * extras. initViews seeds the list with a header placeholder and builds the adapter. initToolbar
 * binds the list and starts a query for the thing's tomatoes, newest first; its answer replaces
 * every row after the header. Tapping the header creates a work tomato for the thing and hands it
 * to AcTiming. Back from a screen opened by AcTiming restarts AcMain in a fresh task.
 */
package net.renretix.tomato.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.db.local.listener.query.DbCallback;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import me.renrofen.libdata.error.ApiError;

import net.renretix.tomato.AcMain;
import net.renretix.tomato.R;
import net.renretix.tomato.adapter.TomatoDetailAdapter;
import net.renretix.tomato.event.EventNames;
import net.renretix.tomato.storage2.TomatoConstants;
import net.renretix.tomato.ui.base.ToolbarActivity;
import net.renretix.tomato.util.TomatoShareUtils;
import net.renretix.tomato.util.support.ItemMoveListener;

/**
 * A thing and its tomatoes, newest first, under a header row that begins a new work tomato.
 */
public class AcThingDetail extends ToolbarActivity {
    public static final String EXTRA_THING = "net.renretix.tomato.detail_thing";
    public static final String EXTRA_PRE_ACTIVITY = "net.renretix.tomato.pre_activity";

    private EtTomatoThing thing;
    /**
     * The caller's name. Only "AcTiming" changes what Back does.
     */
    private String preActivity;
    /**
     * Item 0 stands for the header row, which TomatoDetailAdapter draws without reading it.
     */
    private final List<EtTomato> tomatoes = new ArrayList<>();
    private TomatoDetailAdapter adapter;

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, AcThingDetail.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private ItemMoveListener headerListener = new ItemMoveListener() {
        @Override
        public void onMove(int viewId, int position) {
            // Only a tap on rlbt_root starts a tomato; position is ignored because only the header
            // reports this view id.
            if (viewId == R.id.rlbt_root) {
                MobclickAgent.onEvent(context, EventNames.THING_DETAIL_TOMATO_BEGIN);
                EtTomato tomato = TomatoShareUtils.createTomato(context, thing);
                // The type is set after createTomato returns, so every tomato started here is a
                // work tomato whatever the default is.
                tomato.setTomatoType(TomatoConstants.TYPE_WORK);
                AcTiming.startTomato(AcThingDetail.this, thing, tomato);
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_thing_detail);
        thing = (EtTomatoThing) getIntent().getSerializableExtra(EXTRA_THING);
        preActivity = getIntent().getStringExtra(EXTRA_PRE_ACTIVITY);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The null placeholder has to be in the list before any results arrive, so that index 0 is
        // always the header.
        tomatoes.add(null);
        adapter = new TomatoDetailAdapter(tomatoes);
        adapter.setListener(headerListener);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView.setText(R.string.title_thing_detail);
        ((TextView) findViewById(R.id.tv_content)).setText(thing.getContent());
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        loadTomatoes();
    }

    private void loadTomatoes() {
        // The thing's uuid is the only query argument, and the true flag asks for the answer
        // through the callback.
        ThingRepository.getInstance(context).rawQuery(EtTomato.class,
                "select * from tomato where thingUuid = ? order by startTime desc", new String[]{thing.getUuid()},
                true, new DbCallback<List<EtTomato>>() {
                    @Override
                    public void onResult(List<EtTomato> data, ApiError error) {
                        // On an error the list is left as it was, header included.
                        if (error == null) {
                            // Clearing subList(1, size) drops the old results but keeps the
                            // header, so reloading never duplicates rows. When only the header is
                            // present, subList(1, 1) is empty and nothing is removed.
                            tomatoes.subList(1, tomatoes.size()).clear();
                            tomatoes.addAll(data);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Coming from a finished or stopped tomato, whose screen is gone, Back leads home.
        if ("AcTiming".equals(preActivity)) {
            Intent intent = new Intent(context, AcMain.class);
            // NEW_TASK together with CLEAR_TASK removes every activity of the task before AcMain
            // starts, so AcMain becomes the only screen. finish then closes this one as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent page tracking is paired with onPause below; each resume is matched by a
        // pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
