/*
 * Shows a single system message. start() packs an EtMessage and an optional EtMessageUser into the
 * launching Intent, initViews reads them back, and initToolbar binds the views and puts the
 * message title in the heading. Every onResume and every pull-to-refresh calls loadDetail. It asks
 * MessageApi for the detail, stores the sender, detail and user it returns in fields, and then
 * calls populateViews to redraw the sender row, timestamp and body. The body goes to a WebView
 * when it is a full HTML page, and to a TextView inside a ScrollView otherwise.
 */
package net.renretix.tomato.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import me.renrofen.libdata.entity.message.EtMessage;
import me.renrofen.libdata.entity.message.EtMessageDetail;
import me.renrofen.libdata.entity.message.EtMessageOption;
import me.renrofen.libdata.entity.message.EtMessageUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.remote.api.message.MessageApi;
import me.renrofen.libdata.remote.api.message.RequestCallback;
import me.renrofen.libutil.DateUtil;
import me.renrofen.libutil.NetworkUtils;
import me.renrofen.libwidget.image.CircularAvatar;
import net.renretix.tomato.R;
import net.renretix.tomato.ui.base.ToolbarActivity;

/**
 * Shows one system message: the header comes from the message passed in, and the body and sender
 * come from MessageApi on every resume and on pull-to-refresh.
 */
public class AcMsgSysDetail extends ToolbarActivity {
    /**
     * Extra key for the EtMessage; start() writes it and initViews reads it back.
     */
    private static final String MESSAGE_KEY = "message";
    /**
     * Used both as an Intent extra key and as a key in the result map of loadMessageDetail, so
     * both sides depend on the literal "messageUser".
     */
    private static final String MESSAGE_USER_KEY = "messageUser";

    private SwipeRefreshLayout refreshLayout;
    private WebView webView;
    private ScrollView scrollView;

    private EtMessage message = null;
    private EtMessageUser messageUser = null;
    /**
     * Filled by the loadDetail callback. Each field is replaced only when the response map holds
     * its key, so a partial response keeps the earlier value on screen.
     */
    private EtMessageDetail messageDetail = null;
    private EtMessageOption messageOption = null;
    private EtUser user = null;

    /**
     * Tested case-sensitively after trimming: a body starting with "<HTML>" or with a doctype goes
     * to the TextView path instead.
     */
    private static final String HTML_PREFIX = "<html>";

    @Override
    protected void initViews() {
        super.initViews();

        // A missing bundle or a missing message key leaves message null, and that leads to
        // finish() below.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey(MESSAGE_KEY)){
                message = (EtMessage)bundle.getSerializable(MESSAGE_KEY);
            }
            if(bundle.containsKey(MESSAGE_USER_KEY)){
                messageUser = (EtMessageUser)bundle.getSerializable(MESSAGE_USER_KEY);
            }
        }
        if(message == null){
            finish();
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView.setText(R.string.title_msg_detail);
        // These lookups need the layout that initData sets with setContentView; they have to run
        // after it or findViewById returns null.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        webView = (WebView) findViewById(R.id.webview);
        scrollView = (ScrollView) findViewById(R.id.sv_content);

        // This local shadows the base class titleView. It is the message heading in the layout,
        // while the field holds the toolbar title set above.
        TextView titleView = (TextView) findViewById(R.id.tv_message_title);
        titleView.setText(message.getTitle());

        // Pull-to-refresh reruns the same load that onResume starts.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetail();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_msg_sys_detail);

    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟自动采集页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟自动采集页面
        MobclickAgent.onResume(this);
        // Reloads on each resume, so returning from another screen refetches the detail and
        // redraws the views.
        loadDetail();
    }

    /**
     * Starts nothing when message is null. messageUser is optional and is left out of the bundle
     * when null.
     */
    public static void start(Context context, EtMessage message, EtMessageUser messageUser){
        Bundle bundle = new Bundle();
        if(message != null){
            bundle.putSerializable(MESSAGE_KEY, message);
            if(messageUser != null){
                bundle.putSerializable(MESSAGE_USER_KEY, messageUser);
            }
            Intent intent = new Intent();
            intent.setClass(context, AcMsgSysDetail.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }


    private void loadDetail(){
        // When offline, this stops any spinner the pull gesture started and shows a toast instead
        // of calling the API.
        if(!NetworkUtils.isConnected(context)){
            refreshLayout.setRefreshing(false);
            Toast.makeText(context, R.string.tip_net_error_try, Toast.LENGTH_SHORT).show();
            return;
        }

        final String tag = "AcMsgSysDetail";
        // The current messageUser is sent. The callback may replace it from the response, so later
        // reloads send the newer value.
        MessageApi.getInstance(context).loadMessageDetail(message, messageUser, tag, new RequestCallback() {
            @Override
            public void onStart(String extra) {
                // 加载开始
                if (!refreshLayout.isRefreshing()) {
                    // A load started from onResume has no spinner yet, so one is shown here; a
                    // pull gesture has already shown it.
                    refreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onFinish(String url, Map<String, Object> data, ApiError error) {
                // 加载结束
                refreshLayout.setRefreshing(false);
                // On error the fields and views stay as they were, and only a toast appears.
                if (error == null) {
                    if (data.containsKey(MESSAGE_USER_KEY)) {
                        // 获取到EtMessageUser对象
                        messageUser = (EtMessageUser) data.get(MESSAGE_USER_KEY);
                    }
                    if (data.containsKey("messageDetail")) {
                        // 获取到EtMessageDetail对象
                        messageDetail = (EtMessageDetail) data.get("messageDetail");
                    }
                    if (data.containsKey("user")) {
                        // 获取到EtUser对象
                        user = (EtUser) data.get("user");
                    }
                    // Redraws from the fields even when none of the keys came back, so the
                    // timestamp and any earlier body are shown again.
                    populateViews();
                } else {
                    Toast.makeText(context, error.getMessage(context), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void populateViews(){
        CircularAvatar avatar = (CircularAvatar) findViewById(R.id.iv_user_avatar);
        TextView name = (TextView)findViewById(R.id.tv_user_name);
        TextView time = (TextView)findViewById(R.id.tv_time);

        // With no user, the avatar and name keep whatever the layout or an earlier load put there.
        if(user != null){
            avatar.setUrl(user.getAvatar()).update();
            name.setText(user.getNick());
        }

        time.setText(DateUtil.formatTime(message.getCreatedAt()));
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_time);
        int size = getResources().getDimensionPixelSize(R.dimen.dp14);
        // setCompoundDrawables uses the drawable's own bounds, so the icon needs explicit bounds
        // to get a size. The size is the dp14 dimension in pixels, while the padding of 10 below
        // is in raw pixels.
        drawable.setBounds(0, 0, size, size);
        time.setCompoundDrawables(drawable, null, null, null);
        time.setCompoundDrawablePadding(10);

        TextView content = (TextView) findViewById(R.id.tv_message_content);
        if(messageDetail != null){
            // Trimmed so that whitespace before "<html>" still selects the WebView path.
            String detail = messageDetail.getDetail().trim();
            if(detail.startsWith(HTML_PREFIX)){
                // 通过webview呈现（html）
                webView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);

                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setSupportZoom(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                // LOAD_NO_CACHE fetches any resources the page references from the network on
                // every load.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setDefaultTextEncodingName("UTF-8");
                // With a null base URL, relative links and image paths have no server to resolve
                // against, so the page needs absolute URLs.
                webView.loadDataWithBaseURL(null, detail, "text/html", "utf-8", null);
                // Pull-to-refresh is enabled only while the page is scrolled to the very top.
                // Otherwise a downward drag inside the body would start a reload instead of
                // scrolling back up.
                webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (refreshLayout != null) {
                            refreshLayout.setEnabled(webView.getScrollY() == 0);
                        }
                    }
                });
            }
            else{
                // 通过textview呈现（支持部分html标记）
                webView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                // Html.fromHtml handles only a limited set of simple tags, and tags outside that
                // set are dropped.
                content.setText(Html.fromHtml(detail));
                // The same top-only refresh rule as the WebView branch, checked against the
                // ScrollView's offset.
                scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (refreshLayout != null) {
                            refreshLayout.setEnabled(scrollView.getScrollY() == 0);
                        }
                    }
                });
            }
        }
    }
}
