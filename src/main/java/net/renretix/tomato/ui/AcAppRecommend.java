/*
 * Shows recommended apps fetched as JSON from a remote address and opens the store page of the one
 * the user taps. loadApps runs on every resume and on each pull-to-refresh. It checks
 * connectivity, downloads the reply on a background AsyncTask, and then, on the main thread,
 * replaces the shared apps list that AppRecAdapter renders. A failed fetch keeps the previous rows
 * and shows a toast.
 */
package net.renretix.tomato.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.renrofen.libutil.NetworkUtils;
import me.renrofen.libwidget.placeholder.EmptyStateView;
import me.renrofen.libwidget.placeholder.EmptyView;
import me.renrofen.libwidget.placeholder.ErrorStateView;
import me.renrofen.libwidget.placeholder.NetErrorStateView;

import net.renretix.tomato.R;
import net.renretix.tomato.adapter.AppRecAdapter;
import net.renretix.tomato.ui.base.ToolbarActivity;
import net.renretix.tomato.util.UrlConstants;
import net.renretix.tomato.util.support.DividerItemDecoration;
import net.renretix.tomato.util.support.ItemMoveListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcAppRecommend extends ToolbarActivity {

    protected FrameLayout infoLayout = null;
    protected EmptyView loadingView = null;
    protected EmptyStateView emptyView = null;
    protected ErrorStateView errorView = null;
    protected NetErrorStateView netErrorView = null;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AppRecAdapter adapter;
    /**
     * Each entry is one object from the reply's apps array; the adapter renders this same list.
     */
    private List<JSONObject> apps;

    /**
     * A click on a row root opens a market details link for that row's packageName. optString
     * yields an empty name when the field is missing. A device without a market app makes
     * startActivity throw, which is caught below.
     */
    private ItemMoveListener itemClickListener = new ItemMoveListener() {
        @Override
        public void onMove(int viewId, int position) {
            if (viewId == R.id.lc_item_root) {
                try {
                    JSONObject app = apps.get(position);
                    String pkgName = app.optString("packageName");
                    Intent it = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + pkgName));
                    startActivity(it);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.tip_no_app_market, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };


    @Override
    protected void initViews() {
        super.initViews();

        apps = new ArrayList<>();
        adapter = new AppRecAdapter(apps);
        adapter.setListener(itemClickListener);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        infoLayout = (FrameLayout) findViewById(R.id.info);
        loadingView = new EmptyView(context, infoLayout);
        emptyView = new EmptyStateView(context, infoLayout);
        errorView = new ErrorStateView(context, infoLayout);
        netErrorView = new NetErrorStateView(context, infoLayout);

        loadingView.setOnActionClickListener(clickListener);
        emptyView.setOnActionClickListener(clickListener);
        netErrorView.setOnActionClickListener(clickListener);


        titleView.setText(R.string.title_recommend);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // A pull gesture reloads, and loadApps turns the spinner off again when it finishes or
        // returns early.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadApps();
            }
        });
    }

    @Override
    protected void onMenuItemClicked(int itemId) {
        super.onMenuItemClicked(itemId);
    }

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_list_net);
    }

    /**
     * Returns early when there is no network and turns off any spinner a swipe started. Otherwise
     * it forces the spinner on, since a call from onResume starts without one, and runs the
     * request off the main thread.
     */
    protected void loadApps() {
        if (!NetworkUtils.isConnected(context)) {
            refreshLayout.setRefreshing(false);
            Toast.makeText(context, R.string.tip_net_error_try, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        AsyncTask task = new AsyncTask<String, Integer, List<JSONObject>>() {
            @Override
            protected List<JSONObject> doInBackground(String... strings) {
                String url = strings[0];

                List<JSONObject> response = new ArrayList<>();
                Request request = new Request.Builder().url(url).build();

                try {
                    OkHttpClient client = new OkHttpClient();
                    // execute blocks until the reply arrives, which is allowed because
                    // doInBackground runs on a worker thread.
                    Response res = client.newCall(request).execute();

                    String jsonStr = res.body().string().trim();
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        // optJSONArray yields null when apps is absent or not an array; the loop
                        // then throws into the catch below.
                        JSONArray jsonArray = json.optJSONArray("apps");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject oj = jsonArray.getJSONObject(i);
                            response.add(oj);
                        }
                    } catch (Exception ate) {
                        response = null;
                    }
                } catch (Exception e) {
                    response = null;
                }

                // null tells a failed request or a reply without the app array from an empty one.
                return response;
            }

            @Override
            protected void onPostExecute(List<JSONObject> items) {
                super.onPostExecute(items);

                refreshLayout.setRefreshing(false);
                if (items == null) {
                    Toast.makeText(context, R.string.tip_net_error_try, Toast.LENGTH_SHORT).show();
                    return;
                }

                apps.clear();
                apps.addAll(items);
                adapter.notifyDataSetChanged();
            }
        };

        // The timestamp query parameter bypasses cached responses.
        task.execute(new String[]{UrlConstants.APP_RECOMMEND_URL + "?" + System.currentTimeMillis()});
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Loading on each resume refreshes the list whenever the screen reappears.
        loadApps();
    }
}
