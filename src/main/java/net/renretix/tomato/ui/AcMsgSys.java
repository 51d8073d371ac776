/*
 * Shows the system message list with pull-to-refresh, loads messages and per-user message records
 * through MessageApi, and opens AcMsgSysDetail for a tapped message. initViews creates the
 * messages and messageUsers lists and a MessageAdapter that reads both, and initToolbar attaches
 * that adapter and the swipe gesture. loadMessages runs on every onResume and every pull. A
 * successful result empties both lists and refills them from the map's "message" and "messageUser"
 * entries before the adapter is notified. A tapped message is paired with its user record by
 * message id.
 */
package net.renretix.tomato.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.entity.message.EtMessage;
import me.renrofen.libdata.entity.message.EtMessageUser;
import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.remote.api.message.MessageApi;
import me.renrofen.libdata.remote.api.message.MessageCallback;
import me.renrofen.libutil.CollectionUtil;
import me.renrofen.libutil.NetworkUtils;
import me.renrofen.libwidget.placeholder.EmptyView;
import me.renrofen.libwidget.placeholder.EmptyStateView;
import me.renrofen.libwidget.placeholder.ErrorStateView;
import me.renrofen.libwidget.placeholder.NetErrorStateView;

import net.renretix.tomato.R;
import net.renretix.tomato.adapter.MessageAdapter;
import net.renretix.tomato.ui.base.ToolbarActivity;
import net.renretix.tomato.util.support.DividerItemDecoration;
import net.renretix.tomato.util.support.ItemMoveListener;

public class AcMsgSys extends ToolbarActivity {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    private List<EtMessage> messages;
    /**
     * Records that refer to messages by message id. findMessageUser pairs them with entries in
     * messages.
     */
    private List<EtMessageUser> messageUsers;

    protected FrameLayout placeholderLayout = null;
    protected EmptyView loadingLayout = null;
    protected EmptyStateView emptyLayout = null;
    protected ErrorStateView errorLayout = null;
    protected NetErrorStateView netErrorLayout = null;

    /**
     * Receives taps from MessageAdapter. position indexes messages, so it must match the list the
     * adapter is showing.
     */
    private ItemMoveListener itemClickListener = new ItemMoveListener() {
        @Override
        public void onMove(int viewId, int position) {
            switch (viewId) {
                case R.id.lc_item_root:
                    if (viewId == R.id.lc_item_root) {
                        HashMap<String, String> property = new HashMap<String, String>();
                        property
                                .put("Mesg_ItemView_Key", "");
                        MobclickAgent.onEvent(context, "Mesg_ItemView", property);

                        EtMessage message = messages.get(position);
                        // This is null when no record matches, and it is passed to the detail
                        // screen unchanged.
                        EtMessageUser messageUser = findMessageUser(message.getId());
                        AcMsgSysDetail.start(context, message, messageUser);
                    }
                    break;
            }
        }
    };

    /**
     * Linear search that returns the first record whose getMessageId equals messageId. If two
     * records share an id, the earlier one in list order wins. It returns null when the list is
     * empty or nothing matches. A null messageId never matches, because equals is called on the
     * record's id.
     */
    private EtMessageUser findMessageUser(String messageId) {
        if (CollectionUtil.isEmpty(messageUsers)) {
            return null;
        }
        for(EtMessageUser messageUser : messageUsers){
            if(messageUser.getMessageId().equals(messageId)){
                return messageUser;
            }
        }
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();

        messages = new ArrayList<>();
        messageUsers = new ArrayList<>();
        // The adapter keeps these two list objects, so every later load has to change them in
        // place.
        messageAdapter = new MessageAdapter(messages, messageUsers);
        messageAdapter.setListener(itemClickListener);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView.setText(R.string.title_sys_msg);

        swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh);

        recyclerView = (RecyclerView) this.findViewById(R.id.list);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL));
        // use a linear layout manager
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // initViews must already have created messageAdapter for it to be attached here.
        recyclerView.setAdapter(messageAdapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_list_net);
    }


    /**
     * With no network it stops the spinner, shows a toast and keeps the current lists. Otherwise
     * it calls fetchMessages with 0L and Long.MAX_VALUE, the widest long bounds, and the callback
     * handles the reply.
     */
    protected void loadMessages() {
        if (!NetworkUtils.isConnected(context)) {
            swipeRefresh.setRefreshing(false);
            Toast.makeText(context, R.string.tip_net_error_try, Toast.LENGTH_SHORT).show();
            return;
        }

        MessageApi.getInstance(context)
                .fetchMessages(0L, Long.MAX_VALUE,
                        "AcMsgSys", new MessageCallback() {
                            @Override
                            public void onStart(String s) {
                                // Turns the spinner on only if a pull has not already done so,
                                // which covers loads started from onResume.
                                if (!swipeRefresh.isRefreshing()) {
                                    swipeRefresh.setRefreshing(true);
                                }
                            }

                            @Override
                            public void onResult(String s, int i, Map<String, List<Object>> listMap, ApiError apiError) {
                                swipeRefresh.setRefreshing(false);
                                if (apiError == null) {
                                    // Both lists are cleared even when listMap is null, so a
                                    // successful empty reply leaves the list blank.
                                    messages.clear();
                                    messageUsers.clear();
                                    if (listMap != null) {
                                        // A missing key leaves that list empty. Each element is
                                        // cast to its entity type, so each key must hold objects
                                        // of the matching type.
                                        if (listMap.containsKey("message")) {
                                            for (Object message : listMap.get("message")) {
                                                EtMessage etMessage = (EtMessage) message;
                                                messages.add(etMessage);
                                            }
                                        }
                                        if (listMap.containsKey("messageUser")) {
                                            for (Object messageUser : listMap.get("messageUser")) {
                                                EtMessageUser etMessageUser = (EtMessageUser) messageUser;
                                                messageUsers.add(etMessageUser);
                                            }
                                        }
                                    }
                                    // One notify covers both lists, since the adapter reads
                                    // messages and messageUsers together.
                                    messageAdapter.notifyDataSetChanged();
                                } else {
                                    // On error both lists keep their previous contents.
                                    Toast.makeText(context, apiError.getMessage(context), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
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
        // Reloads on every resume, including when the user comes back from AcMsgSysDetail.
        loadMessages();
    }
}
