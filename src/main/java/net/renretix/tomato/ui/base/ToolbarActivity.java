/*
 * Fills the toolbar hook that BaseActivity calls at the end of onCreate. It tints the status bar
 * on KitKat, makes R.id.toolbar the action bar with its title hidden in favour of tv_win_title,
 * and sets a white back arrow that logs a "Back" analytics event and then calls onBackPressed. The
 * layout holding both views must already be set when this runs.
 */
package net.renretix.tomato.ui.base;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.renretix.tomato.R;

public class ToolbarActivity extends BaseActivity {

    protected TextView titleView;

    @Override
    protected void initToolbar() {
        super.initToolbar();

        // Only on API 19 and 20: KitKat allows a translucent status bar but has no status bar
        // colour, which Lollipop added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintResource(R.color.colorPrimary);
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
       setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null); // disable ActionBar title text.

        titleView = (TextView) findViewById(R.id.tv_win_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(
                new com.mikepenz.iconics.IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_arrow_back).color(Color.WHITE).sizeDp(24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> ev = new HashMap<>();
                ev.put("Back_Key", "BackToolbarBtn");
                // This uses the same event name as the system back key in BaseActivity, and the
                // Back_Key value tells the two apart.
                MobclickAgent.onEvent(context, "Back", ev);
                onBackPressed();
            }
        });
    }
}
