/*
 * Shows a web page in a WebView. start puts any caller extras plus the url and title into the
 * intent, and initToolbar shows the title and loads the url.
 */
package net.renretix.tomato.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.renretix.tomato.R;
import net.renretix.tomato.ui.base.ToolbarActivity;

/**
 * Shows a web page under the toolbar, with its title.
 */
public class AcWebContainer extends ToolbarActivity {
    private static final String EXTRA_URL = "net.renretix.tomato.url";
    private static final String EXTRA_TITLE = "net.renretix.tomato.title";

    public static void start(Context context, Bundle bundle, String url, String title) {
        Intent intent = new Intent(context, AcWebContainer.class);
        // A null bundle is allowed. The url and title are put after it, so they win over extras of
        // the same name in the bundle.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_web_container);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = (WebView) findViewById(R.id.webview);
        // Setting a plain WebViewClient keeps followed links inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
