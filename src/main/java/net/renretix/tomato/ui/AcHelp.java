/*
 * Shows a pull-to-refresh list of help entries fetched through QueryApi and opens AcHelpDetail for
 * a tapped entry. initViews creates helpList and the HelpAdapter that reads it, and initToolbar
 * attaches that adapter to the RecyclerView and wires the swipe gesture. loadHelpList runs on
 * every onResume and every pull. Its callback replaces helpList's contents in place and notifies
 * the adapter, so the adapter always points at the same list object.
 */
package net.renretix.tomato.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renretix.tomato.util.support.DeviceInfo;
import me.renrofen.libdata.entity.help.EtHelp;
import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.remote.api.query.QueryApi;
import me.renrofen.libdata.remote.api.query.QueryCallback;
import me.renrofen.libutil.NetworkUtils;

import net.renretix.tomato.R;
import net.renretix.tomato.adapter.HelpAdapter;
import net.renretix.tomato.ui.base.ToolbarActivity;
import net.renretix.tomato.util.support.DividerItemDecoration;
import net.renretix.tomato.util.support.ItemMoveListener;

public class AcHelp extends ToolbarActivity {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * Shared with helpAdapter. After initViews it is cleared and refilled, never reassigned.
     */
    private List<EtHelp> helpList;  //帮助数组
    private HelpAdapter helpAdapter;

    /**
     * Builds the request map {help: {where, orderBy, start, length}} and sends it without waiting
     * for the reply. With no network it stops the spinner, shows a toast and leaves the current
     * list as it is.
     */
    private void loadHelpList() {
        if (!NetworkUtils.isConnected(context)) {
            swipeRefresh.setRefreshing(false);
            Toast.makeText(context, R.string.tip_net_error_try, Toast.LENGTH_SHORT).show();
            return;
        }
        int softCode = DeviceInfo.getSoftCode(context);
        Map<String, Object> cnMap = new HashMap<>();
        Map<String, Object> requestMap = new HashMap<>();

        Map<String, String> propertyMap = new HashMap<>();
        // Raw filter that keeps only this app's softCode, recordStatus '0', and platform '0' or
        // '31'. softCode is read from DeviceInfo on every load.
        propertyMap.put("_raw", "softCode='" + softCode + "' and recordStatus='0' and  ( platform='0' or platform='31' ) ");
        cnMap.put("where", propertyMap);

        Map<String, String> orderBy = new HashMap<>();
        // Puts the highest sequence first.
        orderBy.put("sequence", "desc");
        cnMap.put("orderBy", orderBy);

        cnMap.put("start", 0);
        // start 0 with length Integer.MAX_VALUE asks for every matching row in one page.
        cnMap.put("length", Integer.MAX_VALUE);
        requestMap.put("help", cnMap);

        QueryApi.getInstance(context)
                .query(new QueryCallback<List<EtHelp>>() {
                           @Override
                           public void onStart(String s) {
                               // Turns the spinner on only if a pull has not already done so,
                               // which covers loads started from onResume.
                               if (!swipeRefresh.isRefreshing()) {
                                   swipeRefresh.setRefreshing(true);
                               }
                           }

                           @Override
                           public void onResult(String s, int i, List<EtHelp> etHelps, ApiError apiError) {
                               swipeRefresh.setRefreshing(false);
                               if (apiError == null) {
                                   // On success the old rows are dropped before the new ones are
                                   // added, so repeated loads do not duplicate entries. On error
                                   // the list keeps its previous contents.
                                   helpList.clear();
                                   for (EtHelp help : etHelps) {
                                       helpList.add(help);
                                   }
                                   helpAdapter.notifyDataSetChanged();
                               } else {
                                   Toast.makeText(context, apiError.getMessage(context), Toast.LENGTH_SHORT).show();
                               }
                           }
                       }, "AcHelp", EtHelp.class, requestMap
                );
    }

    @Override
    protected void initViews() {
        super.initViews();
        helpList = new ArrayList<>();
        // initToolbar attaches this adapter, so it expects initViews to have created it first.
        helpAdapter = new HelpAdapter(helpList);
        helpAdapter.setListener(itemClickListener);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        titleView.setText(R.string.title_help);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // use a linear layout manager
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(AcHelp.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(helpAdapter);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHelpList();
            }
        });
    }

    @Override
    protected void onMenuItemClicked(int viewId) {
        super.onMenuItemClicked(viewId);
    }

    /**
     * Receives taps from HelpAdapter. position indexes helpList, so it must match the list the
     * adapter is showing.
     */
    private ItemMoveListener itemClickListener = new ItemMoveListener() {
        @Override
        public void onMove(int viewId, int position) {
            switch (viewId) {
                case R.id.lc_item_root:
                    HashMap<String, String> property = new HashMap<String, String>();
                    // Logs the tapped entry's id as the event property, then opens its detail
                    // screen.
                    property.put("Help_ItemView_Key", helpList.get(position).getId());
                    MobclickAgent.onEvent(context, "Help_ItemView", property);

                    AcHelpDetail.start(context, helpList.get(position));
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_list_net);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads on every resume, including when the user comes back from AcHelpDetail.
        loadHelpList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
