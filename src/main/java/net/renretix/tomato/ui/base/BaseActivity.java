/*
 * Gives subclasses a fixed setup order: it installs an icon-aware inflater factory, runs the
 * framework's onCreate, stores itself as context, then calls the initData, initViews and
 * initToolbar hooks, which do nothing here. It also logs a "Back" analytics event for the system
 * back key and forwards clicked menu views' ids to onMenuItemClicked.
 */
package net.renretix.tomato.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class BaseActivity extends AppCompatActivity {

    protected Context context;

    protected View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            onMenuItemClicked(id);
        }
    };

    protected void setupLayoutInflater() {
        LayoutInflater inflater = getLayoutInflater();
        LayoutInflaterCompat.setFactory(inflater, new com.mikepenz.iconics.context.IconicsLayoutInflater(getDelegate()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before super.onCreate: a LayoutInflater accepts a factory only once, and
        // AppCompat sets its own during onCreate.
        setupLayoutInflater();
        super.onCreate(savedInstanceState);
        // Set before the hooks so they can use it; initToolbar runs last, after initViews has set
        // up the layout.
        context = this;
        initData();
        initViews();
        initToolbar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 logs a held key only once, and super still runs, so normal back
        // handling goes on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HashMap<String, String> ev = new HashMap<>();
            ev.put("Back_Key", "BackSys");
            MobclickAgent.onEvent(context, "Back", ev);
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void initViews() {
        // Base implementation does nothing.
    }

    protected void initToolbar() {
        // Base implementation does nothing.
    }

    protected void onMenuItemClicked(int id) {
        // Base implementation does nothing.
    }

    protected void initData() {
        // Base implementation does nothing.
    }
}
