/*
 * Settings screen for timer lengths, alert behaviour, the ring tone and a few menu entries.
 * initToolbar binds the views and reads the current values straight from the
 * "net.renretix.tomato.settings" preferences file. It shows those values and only then attaches
 * the listeners. Seek bars and switches write back through SettingsPrefs and log a "Setting"
 * analytics event that names the changed item. The menu rows open the ring tone picker, an update
 * check, the about screen, the alert permission guide or a test screen. The picked tone comes back
 * in onActivityResult, where it is saved and its title shown.
 */
package net.renretix.tomato.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.renretix.tomato.R;
import net.renretix.tomato.TestShowCrash;
import net.renretix.tomato.permission.AcAlertPermissonGuider;
import net.renretix.tomato.storage.prefs.SettingsPrefs;
import net.renretix.tomato.ui.base.ToolbarActivity;
import net.renretix.tomato.update.UpdateChecker;

public class AcSettings extends ToolbarActivity {
    private TextView durationWorkText;
    private TextView durationShortRestText;
    private TextView durationLongRestText;
    private TextView ringToneText;
    private SeekBar workSeekBar;
    private SeekBar shortRestSeekBar;
    private SeekBar longRestSeekBar;
    private Switch alertRingSwitch;
    private Switch alertVibrateSwitch;
    private Switch screenOnSwitch;
    private Switch closeNetSwitch;
    private LinearLayout chooseRingLayout;
    private LinearLayout updateLayout;
    private LinearLayout aboutLayout;
    private LinearLayout alertPermissionLayout;

    /**
     * Ties the picker result in onActivityResult to the launch in onMenuItemClicked.
     */
    private static final int REQUEST_RING = 100;

    /**
     * One listener is shared by all three seek bars, which it tells apart by view id. Labels
     * follow the thumb while dragging, but the preference is written only when the finger lifts.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Only user drags update the label; progress changes made from code are ignored here.
            if(fromUser){
                int id = seekBar.getId();
                // Bars are zero-based while stored durations start at 1. For example, position 0
                // shows 1 and position 29 shows 30.
                progress = progress + 1;//从1开始
                if(id == R.id.sb_duration_work){
                    durationWorkText.setText(Html.fromHtml(getString(R.string.lb_duration_work, progress)));
                }
                else if(id == R.id.sb_duration_short_rest){
                    durationShortRestText.setText(Html.fromHtml(getString(R.string.lb_duration_short_rest, progress)));
                }
                else if(id == R.id.sb_duration_long_rest){
                    durationLongRestText.setText(Html.fromHtml(getString(R.string.lb_duration_long_rest, progress)));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Values are saved under the same keys that initToolbar reads, so the screen reopens
            // at the saved position.
            Map<String, String> map = new HashMap<String, String>();
            int id = seekBar.getId();
            int progress = seekBar.getProgress();
            progress = progress + 1;//从1开始
            if(id == R.id.sb_duration_work){
                SettingsPrefs.saveInt(context, "duration.work", progress);
                map.put("Setting_Key", "WorkTime");
            }
            else if(id == R.id.sb_duration_short_rest){
                SettingsPrefs.saveInt(context, "duration.short.rest", progress);
                map.put("Setting_Key", "ShortRestTime");
            }
            else if(id == R.id.sb_duration_long_rest){
                SettingsPrefs.saveInt(context, "duration.long.rest", progress);
                map.put("Setting_Key", "LongRestTime");
            }
            // Sent on every release. If the id matched none of the bars, the event carries an
            // empty map.
            MobclickAgent.onEvent(context, "Setting", map);
        }
    };

    /**
     * Shared by the four switches. Each change is saved at once and logged, again with an empty
     * map for an unknown id.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            Map<String, String> map = new HashMap<String, String>();
            if(id == R.id.st_alert_ring){
                SettingsPrefs.setAlertRing(context, isChecked);
                map.put("Setting_Key", "AlertRing");
            }
            else if(id == R.id.st_alert_vibrate){
                SettingsPrefs.setAlertVibrate(context, isChecked);
                map.put("Setting_Key", "AlertVibrate");
            }
            else if(id == R.id.st_screen_on){
                SettingsPrefs.setScreenOn(context, isChecked);
                map.put("Setting_Key", "ScreenOn");
            }
            else if(id == R.id.st_close_net){
                SettingsPrefs.setCloseNet(context, isChecked);
                map.put("Setting_Key", "CloseNet");
            }
            MobclickAgent.onEvent(context, "Setting", map);
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        titleView.setText(R.string.title_settings);

        // These lookups rely on the layout that initData sets with setContentView.
        durationWorkText = (TextView) findViewById(R.id.tv_duration_work);
        durationShortRestText = (TextView) findViewById(R.id.tv_duration_short_rest);
        durationLongRestText = (TextView) findViewById(R.id.tv_duration_long_rest);
        ringToneText = (TextView) findViewById(R.id.tv_ring_tone);
        workSeekBar = (SeekBar) findViewById(R.id.sb_duration_work);
        shortRestSeekBar = (SeekBar) findViewById(R.id.sb_duration_short_rest);
        longRestSeekBar = (SeekBar) findViewById(R.id.sb_duration_long_rest);
        alertRingSwitch = (Switch) findViewById(R.id.st_alert_ring);
        alertVibrateSwitch = (Switch) findViewById(R.id.st_alert_vibrate);
        screenOnSwitch = (Switch) findViewById(R.id.st_screen_on);
        closeNetSwitch = (Switch) findViewById(R.id.st_close_net);
        chooseRingLayout = (LinearLayout) findViewById(R.id.lbt_choose_ring);
        updateLayout = (LinearLayout) findViewById(R.id.lbt_update);
        aboutLayout = (LinearLayout) findViewById(R.id.lbt_about);
        alertPermissionLayout = (LinearLayout) findViewById(R.id.lbt_alert_permission_guider);

        // Values are read directly rather than through SettingsPrefs, so this file name and these
        // keys have to match what SettingsPrefs writes. A mismatch falls back to the defaults
        // here: work 30, short rest 5, long rest 20, ring and vibrate on, and screen-on and
        // close-net off.
        SharedPreferences preferences = context.getSharedPreferences("net.renretix.tomato.settings", MODE_PRIVATE);
        int duraWork = preferences.getInt("duration.work", 30);
        int duraShortRest = preferences.getInt("duration.short.rest", 5);
        int duraLongRest = preferences.getInt("duration.long.rest", 20);
        boolean alertRing = preferences.getBoolean("alert.ring", true);
        boolean alertVibrate = preferences.getBoolean("alert.vibrate", true);
        boolean screenOn = preferences.getBoolean("screen.on", false);
        boolean closeNet = preferences.getBoolean("close.net", false);

        // An empty string means no tone has been picked yet, so the default notification sound is
        // used.
        String uriString = preferences.getString("ring.tone", "");
        Uri uri;
        Ringtone ringtone;
        if(uriString.isEmpty()){
            // 如果没有，就拿默认
            uriString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        }
        uri = Uri.parse(uriString);
        ringtone = RingtoneManager.getRingtone(context, uri);

        // The row shows this title, not the URI.
        String title = ringtone.getTitle(context);

        durationWorkText.setText(Html.fromHtml(getString(R.string.lb_duration_work, duraWork)));
        durationShortRestText.setText(Html.fromHtml(getString(R.string.lb_duration_short_rest, duraShortRest)));
        durationLongRestText.setText(Html.fromHtml(getString(R.string.lb_duration_long_rest, duraLongRest)));
        alertRingSwitch.setChecked(alertRing);
        alertVibrateSwitch.setChecked(alertVibrate);
        screenOnSwitch.setChecked(screenOn);
        closeNetSwitch.setChecked(closeNet);
        ringToneText.setText(title);
        // Stored values are one more than bar positions, so a stored 30 puts the work bar at 29.
        workSeekBar.setProgress(duraWork - 1);
        shortRestSeekBar.setProgress(duraShortRest - 1);
        longRestSeekBar.setProgress(duraLongRest - 1);

        // Listeners are attached after the initial setChecked and setProgress calls. As a result,
        // loading the stored values neither writes them back nor logs analytics events.
        workSeekBar.setOnSeekBarChangeListener(seekBarListener);
        shortRestSeekBar.setOnSeekBarChangeListener(seekBarListener);
        longRestSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alertRingSwitch.setOnCheckedChangeListener(checkedListener);
        alertVibrateSwitch.setOnCheckedChangeListener(checkedListener);
        screenOnSwitch.setOnCheckedChangeListener(checkedListener);
        closeNetSwitch.setOnCheckedChangeListener(checkedListener);
        // The rows and the test button share menuClickListener from the base class.
        // onMenuItemClicked switches on these same view ids.
        chooseRingLayout.setOnClickListener(menuClickListener);
        updateLayout.setOnClickListener(menuClickListener);
        aboutLayout.setOnClickListener(menuClickListener);
        alertPermissionLayout.setOnClickListener(menuClickListener);
        ((Button)findViewById(R.id.bt_showtest)).setOnClickListener(menuClickListener);

    }

    @Override
    protected void onMenuItemClicked(int resId) {
        super.onMenuItemClicked(resId);
        Map<String, String> map = new HashMap<String, String>();
        switch (resId){
            case R.id.lbt_choose_ring:
                map.put("Setting_Key", "RingType");
                MobclickAgent.onEvent(context, "Setting", map);
                // Request Ringtone Picker
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, this.context.getResources().getString(R.string.txt_dt_choose_ring));
                startActivityForResult(intent, REQUEST_RING);
                break;
            case R.id.lbt_update:
                map.put("Setting_Key", "CheckUpdate");
                MobclickAgent.onEvent(context, "Setting", map);
                UpdateChecker checker = new UpdateChecker(this);
                checker.checkUpdate(true);
                break;
            case R.id.lbt_about:
                map.put("Setting_Key", "About");
                MobclickAgent.onEvent(context, "Setting", map);
                // Reuses the intent variable declared in the ring tone case. Switch cases share
                // one scope in Java, so the variable is assigned here before use.
                intent = new Intent();
                intent.setClass(context, AcAbout.class);
                startActivity(intent);
                break;
            case R.id.lbt_alert_permission_guider:
                AcAlertPermissonGuider.start(this);
                break;
            case R.id.bt_showtest:
                Intent intentTest = new Intent();
                intentTest.setClass(this, TestShowCrash.class);
                startActivity(intentTest);
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_settings);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker returns a different result code and leaves the saved tone untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RING:
                    try {
                        // The tone is saved before its title is looked up. Any exception is
                        // swallowed: a null picked URI throws before the save, so nothing is
                        // stored. A failure after the save leaves the tone stored but the label
                        // unchanged.
                        Uri uri = (Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        SettingsPrefs.setRingTone(context, uri.toString());

                        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                        String title = ringtone.getTitle(context);

                        ringToneText.setText(title);
                    } catch (Exception e) {

                    }
                    break;
            }
        }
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
    }
}
