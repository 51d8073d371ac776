/*
 * Shows one help entry taken from the launching Intent, rendering its detail in a WebView or a
 * TextView, and lets the user vote it useful or useless. start packs the entry as a Serializable
 * extra. initViews reads it back and closes the screen when it is missing, and initToolbar fills
 * the title, the two vote buttons and the body from it. Each vote increments the matching counter
 * on this activity's entry, refreshes that button's label and hands the whole entry to UpdateApi.
 */
package net.renretix.tomato.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import me.renrofen.libdata.entity.help.EtHelp;
import me.renrofen.libdata.remote.api.update.UpdateApi;
import me.renrofen.libwidget.buttons.ImageTxtButton;

import net.renretix.tomato.R;
import net.renretix.tomato.ui.base.ToolbarActivity;

public class AcHelpDetail extends ToolbarActivity {

    private static final String EXTRA_HELP = "help";

    private static final String HTML_PREFIX = "<html>";
    private ImageTxtButton uselessButton;
    private ImageTxtButton usefulButton;

    private EtHelp help = null;

    /**
     * Opens the detail screen for help. A null help is left out of the extras, which makes
     * initViews finish the activity.
     */
    public static void start(Context context, EtHelp help) {
        Bundle extras = new Bundle();
        if (help != null) {
            extras.putSerializable(EXTRA_HELP, help);
        }
        Intent newIntent = new Intent();
        newIntent.setClass(context, AcHelpDetail.class);
        newIntent.putExtras(extras);
        context.startActivity(newIntent);
    }

    /**
     * Sends the whole entry, including its current counters, to UpdateApi under the tag
     * AcHelpDetail.
     */
    private void saveHelp(EtHelp help) {
        UpdateApi.getInstance(context).update(null, "AcHelpDetail", help);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_HELP)) {
                help = (EtHelp) bundle.getSerializable(EXTRA_HELP);
            }
        }
        // An entry is required, so the screen closes when the extra is absent.
        if (help == null) {
            finish();
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        titleView.setText(R.string.title_help_detail);
        ((TextView) findViewById(R.id.tv_help_title)).setText(help.getTitle());
        uselessButton = (ImageTxtButton) findViewById(R.id.itb_useless);
        usefulButton = (ImageTxtButton) findViewById(R.id.itb_useful);

        // Each label is formatted from its string resource with the entry's current count, for
        // example help_useless with getUseless().
        uselessButton
                .text(getString(R.string.help_useless, help.getUseless()))
                .icon(R.mipmap.ic_help_useless)
                .iconStyle()
                .textStyle()
                .background(R.drawable.sel_bg_btn_stroke_round_rec_dark)
                .apply();
        usefulButton
                .text(getString(R.string.help_useful, help.getUseful()))
                .icon(R.mipmap.ic_help_useful)
                .iconStyle()
                .textStyle()
                .background(R.drawable.sel_bg_btn_stroke_round_rec_green)
                .apply();

        uselessButton.setOnClickListener(menuClickListener);
        usefulButton.setOnClickListener(menuClickListener);

        // Trimming lets whitespace before <html> still choose the WebView path.
        String helpDetail = help.getDetail().trim();
        WebView wvTopic = (WebView) findViewById(R.id.webview);
        TextView tvContent = (TextView) findViewById(R.id.tv_help_content);
        Log.d("ICY","the help detail:---"+helpDetail);
        // Detail starting with <html> is treated as a full page and goes to the WebView. Anything
        // else is parsed by Html.fromHtml into the TextView, so "<b>Tip</b>" shows as bold text.
        // The check is case-sensitive, so "<HTML>" takes the TextView path.
        if (helpDetail.startsWith(HTML_PREFIX)) {
            Log.d("ICY","show help detail:=======");
            wvTopic.setVisibility(View.VISIBLE);
            wvTopic.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            tvContent.setVisibility(View.GONE);
            WebSettings webSettings = wvTopic.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // LOAD_NO_CACHE tells the WebView not to use cached resources.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDefaultTextEncodingName("UTF-8");
            // Loads the trimmed detail string itself as the page content, decoded as UTF-8.
            wvTopic.loadDataWithBaseURL(null, helpDetail, "text/html", "utf-8", null);
        } else {
            wvTopic.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(Html.fromHtml(helpDetail));
        }
    }

    @Override
    protected void onMenuItemClicked(int viewId) {
        super.onMenuItemClicked(viewId);
        // The count changes locally first, so the button shows the new number straight away. Each
        // tap adds another vote, and nothing here limits repeats.
        if (viewId == R.id.itb_useful) {
            help.setUseful(help.getUseful() + 1);
            usefulButton.text(getString(R.string.help_useful, help.getUseful()));
            saveHelp(help);
        } else if (viewId == R.id.itb_useless) {
            help.setUseless(help.getUseless() + 1);
            uselessButton.text(getString(R.string.help_useless, help.getUseless()));
            saveHelp(help);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_help_detail);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
