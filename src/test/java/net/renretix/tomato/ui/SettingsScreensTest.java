/*
 * Tests the settings and side screens: durations and ringtone chosen in AcSettings and their use
 * in AcTiming, the update check, the about page and the permission guide. It also covers the crash
 * log, the donation screens, recommended apps and the share dialog. Most tests tap a view and
 * check the started intent through clickAndGetStarted, a toast, or what was stored. publish writes
 * files into the folder the test server serves, so the next fetch sees them. provideRingtones runs
 * before each test so the screens can prepare the tones they play.
 */
package net.renretix.tomato.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import net.renretix.tomato.AcMain;
import net.renretix.tomato.AppTestBase;
import net.renretix.tomato.R;
import net.renretix.tomato.TestShowCrash;
import net.renretix.tomato.permission.AcAlertPermissonGuider;
import net.renretix.tomato.storage.prefs.SettingsPrefs;
import net.renretix.tomato.util.TomatoShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreensTest extends AppTestBase {
    /**
     * The tone the picker result hands back in settingsPersistAndTheTimerUsesThem;
     * provideRingtones registers it as playable.
     */
    private static final Uri TONE = Uri.parse("content://media/internal/audio/media/7");

    /**
     * The host has no media store: the default notification sound and the tone that the
     * picker answers are given as playable here.
     */
    @Before
    public void provideRingtones() {
        // Registered before every test because Robolectric clears the shadow media info between
        // tests.
        for (Uri tone : new Uri[]{RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), TONE}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the next started intent, or null when the click started nothing, so callers see what
     * a single tap opened.
     */
    private static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void publish(String name, String content) throws Exception {
        // The file goes into files, the folder the server returns for support.example; overwriting
        // it changes the next answer, and deleting it makes the fetch fail.
        Files.write(new File(files, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void settingsPersistAndTheTimerUsesThem() {
        AcSettings settings = Robolectric.buildActivity(AcSettings.class).setup().get();
        SeekBar work = (SeekBar) settings.findViewById(R.id.sb_duration_work);
        // The listener's onStopTrackingTouch is called by hand, as at the end of a drag; progress
        // 24 stands for 25 minutes.
        work.setProgress(24);
        shadowOf(work).getOnSeekBarChangeListener().onStopTrackingTouch(work);
        ((Switch) settings.findViewById(R.id.st_alert_ring)).setChecked(false);
        ((Switch) settings.findViewById(R.id.st_screen_on)).setChecked(true);
        // These reads, made right after setChecked, show that the switches save as soon as they
        // change.
        assertFalse(SettingsPrefs.getAlertStates(app())[0]);
        assertTrue(SettingsPrefs.isScreenOn(app()));

        settings.findViewById(R.id.lbt_choose_ring).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The picked URI comes back through the RingtoneManager extra, and the settings store its
        // string form.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, TONE));
        assertEquals(TONE.toString(), SettingsPrefs.getRingTone(app()));

        // Reopened, each bar stands at its minutes less one: 25, and the rests' defaults 5 and 20.
        AcSettings reopened = Robolectric.buildActivity(AcSettings.class).setup().get();
        assertEquals(24, ((SeekBar) reopened.findViewById(R.id.sb_duration_work)).getProgress());
        assertEquals(4, ((SeekBar) reopened.findViewById(R.id.sb_duration_short_rest)).getProgress());
        assertEquals(19, ((SeekBar) reopened.findViewById(R.id.sb_duration_long_rest)).getProgress());

        // A thing and a type-1 tomato are built and passed to AcTiming with MODE_START, so the
        // timer starts from the work duration.
        EtTomatoThing thing = TomatoShareUtils.createTomatoThing(app());
        EtTomato tomato = TomatoShareUtils.createTomato(app(), thing);
        tomato.setTomatoType(1);
        Bundle bundle = new Bundle();
        bundle.putInt(AcTiming.EXTRA_ACTION, AcTiming.MODE_START);
        bundle.putSerializable(AcTiming.EXTRA_THING, thing);
        bundle.putSerializable(AcTiming.EXTRA_TOMATO, tomato);
        AcTiming timing = Robolectric.buildActivity(AcTiming.class, new Intent().putExtras(bundle)).setup().get();
        // 25 minutes is 1,500,000 ms, which mm:ss formats as "25:00"; the expected text is
        // formatted the same way so that it matches.
        assertEquals(new java.text.SimpleDateFormat("mm:ss").format(new java.util.Date(25 * 60000L)), text(timing, R.id.tv_time));
    }

    @Test
    public void theUpdateCheckOffersANewerVersionOrSaysThisIsTheLatestOrThatItFailed() throws Exception {
        AcSettings settings = Robolectric.buildActivity(AcSettings.class).setup().get();
        // Version code 33 with name 1.3.7 is offered, and the dialog title is expected to name
        // 1.3.7.
        publish("tomato_version.txt", "{\"versionCode\": 33, \"versionName\": \"1.3.7\", \"url\": \"http://support.example/t.apk\"}");
        settings.findViewById(R.id.lbt_update).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("1.3.7"));

        // Code 32 is not newer than the app, whose about page shows 1.3.6, so the check reports
        // that this is the latest.
        publish("tomato_version.txt", "{\"versionCode\": 32, \"versionName\": \"1.3.6\"}");
        settings.findViewById(R.id.lbt_update).performClick();
        waitFor(() -> app().getString(R.string.tip_update_latest).equals(ShadowToast.getTextOfLatestToast()));

        // Without the file the fetch fails and the failure toast follows; each step polls because
        // the answer arrives only after the fetch.
        new File(files, "tomato_version.txt").delete();
        settings.findViewById(R.id.lbt_update).performClick();
        waitFor(() -> app().getString(R.string.tip_update_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutShowsTheVersionAndWritesAMailAboutIt() {
        AcAbout about = Robolectric.buildActivity(AcAbout.class).setup().get();
        // The version name 1.3.6 ends the version text and, in brackets, ends the mail subject.
        assertTrue(text(about, R.id.tv_versioncode).endsWith("1.3.6"));
        Intent mail = clickAndGetStarted(about, R.id.rlbt_contact);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(1.3.6)"));
    }

    @Test
    public void thePermissionGuideOpensTheSystemAndVendorPages() {
        AcAlertPermissonGuider guide = Robolectric.buildActivity(AcAlertPermissonGuider.class).setup().get();
        // With the host's default manufacturer the background-limit section is hidden, and each
        // button opens a system settings action.
        assertEquals(View.GONE, guide.findViewById(R.id.lc_backgroud_limit).getVisibility());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                clickAndGetStarted(guide, R.id.bt_showac_from_background).getAction());
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                clickAndGetStarted(guide, R.id.bt_ignore_battery_optimize).getAction());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                clickAndGetStarted(guide, R.id.bt_run_background).getAction());

        // Robolectric resets ShadowBuild after each test, so this manufacturer does not reach
        // other tests. With it, the section shows and the run-background button targets the
        // vendor's security center package.
        ShadowBuild.setManufacturer("Xiaomi");
        AcAlertPermissonGuider xiaomi = Robolectric.buildActivity(AcAlertPermissonGuider.class).setup().get();
        assertEquals(View.VISIBLE, xiaomi.findViewById(R.id.lc_backgroud_limit).getVisibility());
        assertEquals("com.miui.securitycenter",
                clickAndGetStarted(xiaomi, R.id.bt_run_background).getComponent().getPackageName());
    }

    @Test
    public void theCrashLogLoadsCopiesAndDeletes() throws Exception {
        // The crash folder is tomato/crash under external storage, where TestShowCrash reads its
        // logs.
        File crashes = new File(Environment.getExternalStorageDirectory(), "tomato/crash");
        crashes.mkdirs();
        Files.write(new File(crashes, "1.log").toPath(), "boom".getBytes(StandardCharsets.UTF_8));
        TestShowCrash crash = Robolectric.buildActivity(TestShowCrash.class).setup().get();
        // The log is loaded in the background, so the text is polled.
        waitFor(() -> text(crash, R.id.et_content).contains("boom"));

        crash.findViewById(R.id.bt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("boom"));
        // Deleting empties the folder: 1.log was its only file, so none remain.
        crash.findViewById(R.id.bt_del_crash).performClick();
        assertEquals(0, crashes.listFiles().length);
    }

    @Test
    public void donationAmountsStayPositiveAndAlipayGetsTheTransfer() {
        AcDonate donate = Robolectric.buildActivity(AcDonate.class).setup().get();
        // Starting at 5, one add gives 6. Seven minus taps give 5, 4, 3, 2, 1 and then stay at 1,
        // so the amount never drops below 1.
        assertEquals("5", text(donate, R.id.tv_money));
        donate.findViewById(R.id.ibt_money_add).performClick();
        assertEquals("6", text(donate, R.id.tv_money));
        for (int i = 0; i < 7; i++) {
            donate.findViewById(R.id.ibt_money_minus).performClick();
        }
        assertEquals("1", text(donate, R.id.tv_money));
        donate.findViewById(R.id.lbt_pay_zhifubao).performClick();
        // Before any payment app is installed, paying only shows this toast.
        assertEquals("需要安装支付宝客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Once a package under the payment app's name is installed, the pay button starts an
        // intent for that package with the alipayqr scheme.
        shadowOf(app().getPackageManager()).installPackage(alipay);
        Intent transfer = clickAndGetStarted(donate, R.id.lbt_pay_zhifubao);
        assertEquals("com.eg.android.AlipayGphone", transfer.getPackage());
        assertEquals("alipayqr", transfer.getData().getScheme());

        // AcDonate2 sends its payment to the same package.
        AcDonate2 coffee = Robolectric.buildActivity(AcDonate2.class).setup().get();
        assertEquals("com.eg.android.AlipayGphone", clickAndGetStarted(coffee, R.id.lbt_pay_zhifubao).getPackage());
    }

    @Test
    public void recommendedAppsListAndOpenTheMarket() throws Exception {
        // The recommendation list is published as JSON holding one app.
        publish("tomato_app_recommend.txt", "{\"apps\": [{\"appName\": \"Notes\", \"dis\": \"Write it down\","
                + " \"icon\": \"http://support.example/notes.png\", \"packageName\": \"com.example.notes\"}]}");
        AcAppRecommend recommend = Robolectric.buildActivity(AcAppRecommend.class).setup().get();
        final RecyclerView list = (RecyclerView) recommend.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Notes", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Tapping the row opens the market page built from the app's packageName.
        list.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.notes",
                shadowOf(recommend).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theShareDialogsOtherButtonOffersThePictureToAnyApp() {
        AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
        // The share menu item opens a dialog, and its "other" button starts a chooser.
        shadowOf(main).clickMenuItem(R.id.action_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.ibt_share_other).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped ACTION_SEND carries text containing "——" and a picture URI under the app's
        // file provider authority.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("——"));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("net.renretix.tomato.fileprovider", picture.getAuthority());
    }
}
