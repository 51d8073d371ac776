/*
 * Screen that walks the user through the system settings the app needs to keep running and to show
 * itself from the background. The layout set in initData supplies four buttons. Their view ids
 * come back through onMenuItemClicked, which passes each click to an AcPermissionRequest helper or
 * to a device-specific launcher here. openVendorSettings picks one launcher using the
 * AcPermissionRequest device checks and falls back to the app's own settings page. The
 * battery-optimization status and the background-limit row are shown or hidden once, while the
 * toolbar is set up.
 */
package net.renretix.tomato.permission;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.renretix.tomato.R;
import net.renretix.tomato.ui.base.ToolbarActivity;

public class AcAlertPermissonGuider extends ToolbarActivity {

    /**
     * Opens the startup manager by exact component. If starting the first activity throws, for
     * example because that component does not exist, the second name is tried and its failure
     * propagates.
     */
    private void openHuaweiBootManager() {
        try {
            startComponent("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            startComponent("com.huawei.systemmanager",
                    "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
    }

    private void openLetvAutoboot() {
        startComponent("com.letv.android.letvsafe",
                "com.letv.android.letvsafe.AutobootManageActivity");
    }

    private void openMeizuSafe() {
        launchPackage("com.meizu.safe");
    }

    /**
     * Tries four packages in order, each one only after launching the previous one threw; a
     * failure on the last one propagates to openVendorSettings.
     */
    private void openOppoSafe() {
        try {
            launchPackage("com.coloros.phonemanager");
        } catch (Exception e1) {
            try {
                launchPackage("com.oppo.safe");
            } catch (Exception e2) {
                try {
                    launchPackage("com.coloros.oppoguardelf");
                } catch (Exception e3) {
                    launchPackage("com.coloros.safecenter");
                }
            }
        }
    }

    private void openSamsungSafe() {
        try {
            launchPackage("com.samsung.android.sm_cn");
        } catch (Exception e1) {
            launchPackage("com.samsung.android.sm");
        }
    }

    private void openSmartisanSecurity() {
        launchPackage("com.smartisanos.security");
    }

    private void openIqooSecure() {
        launchPackage("com.iqoo.secure");
    }

    private void openMiuiAutostart() {
        startComponent("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    /**
     * Starts this screen from the given activity; no task flag is added because the caller is
     * itself an activity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AcAlertPermissonGuider.class);
        activity.startActivity(intent);
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launchable entry. Whatever
     * startActivity then throws is left to propagate, which is what the callers' catch blocks rely
     * on to try the next package.
     */
    private void launchPackage(@NonNull String packageName) {
        startActivity(getPackageManager()
                .getLaunchIntentForPackage(packageName));
    }

    private void startComponent(@NonNull String pkg, @NonNull String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Acts only when one of the two device checks matches and does nothing on other devices.
     * initToolbar shows the background-limit row only for the same two checks.
     */
    private void openHiddenAppsConfig(Activity activity) {
        //跳转到受保护应用的界面
        if (AcPermissionRequest.isHuawei()) {
            Intent intent = new Intent(activity.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            intent.setComponent(comp);
            // The intent is resolved first, so the activity starts only if something matches it; a
            // missing component is skipped silently instead of throwing.
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                context.startActivity(intent);
            }

        } else if (AcPermissionRequest.isXiaomi()) {
            Intent intent = new Intent(activity.getPackageName());
            ComponentName comp = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
            // Passes this app's package name and its app_name label to the target screen as
            // extras.
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("package_label", context.getResources().getString(R.string.app_name));
            intent.setComponent(comp);
            if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                context.startActivity(intent);
            }

        }
    }

    /**
     * The checks run in this order and the first match wins; a device matching none falls back to
     * AcPermissionRequest.openAppSettings.
     */
    private void openVendorSettings() {
        if (AcPermissionRequest.isHuawei()) {
            openHuaweiBootManager();
        } else if (AcPermissionRequest.isXiaomi()) {
            openMiuiAutostart();
        } else if (AcPermissionRequest.isOppo()) {
            openOppoSafe();
        } else if (AcPermissionRequest.isVivo()) {
            openIqooSecure();
        } else if (AcPermissionRequest.isMeizu()) {
            openMeizuSafe();
        } else if (AcPermissionRequest.isSamsung()) {
            openSamsungSafe();
        } else if (AcPermissionRequest.isLetv()) {
            openLetvAutoboot();
        } else if (AcPermissionRequest.isSmartisan()) {
            openSmartisanSecurity();
        } else {
            AcPermissionRequest.openAppSettings(this);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView.setText("番茄进攻权限配置");

        // These lookups need the layout from initData to be set already. Each button is registered
        // with menuClickListener, and onMenuItemClicked compares its id against these four.
        Button bt_showac_from_background = this.findViewById(R.id.bt_showac_from_background);
        Button bt_ignore_battery_optimize = this.findViewById(R.id.bt_ignore_battery_optimize);
        Button bt_run_background = this.findViewById(R.id.bt_run_background);
        Button bt_background_limit = this.findViewById(R.id.bt_background_limit);

        bt_showac_from_background.setOnClickListener(menuClickListener);
        bt_ignore_battery_optimize.setOnClickListener(menuClickListener);
        bt_run_background.setOnClickListener(menuClickListener);
        bt_background_limit.setOnClickListener(menuClickListener);

        TextView tv_has_ignore_battery = this.findViewById(R.id.tv_has_ignore_battery);
        // Below API 23 the status text is hidden and the button shown without any query. From API
        // 23 the text shows and the button hides exactly when isIgnoringBatteryOptimizations
        // returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv_has_ignore_battery.setVisibility(View.GONE);
            bt_ignore_battery_optimize.setVisibility(View.VISIBLE);
        } else {
            boolean canIgnBattery = AcPermissionRequest.isIgnoringBatteryOptimizations(this);
            if (canIgnBattery) {
                tv_has_ignore_battery.setVisibility(View.VISIBLE);
                bt_ignore_battery_optimize.setVisibility(View.GONE);
            } else {
                tv_has_ignore_battery.setVisibility(View.GONE);
                bt_ignore_battery_optimize.setVisibility(View.VISIBLE);
            }
        }

        LinearLayout lc_background_limit = this.findViewById(R.id.lc_backgroud_limit);
        if (AcPermissionRequest.isXiaomi() || AcPermissionRequest.isHuawei()) {
            lc_background_limit.setVisibility(View.VISIBLE);
        } else {
            lc_background_limit.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onMenuItemClicked(int menuId) {
        super.onMenuItemClicked(menuId);

        // menuId is the clicked button's view id; any other id gets only the base handling.
        if (menuId == R.id.bt_showac_from_background) {
            AcPermissionRequest.requestShowFromBackground(this);
        } else if (menuId == R.id.bt_ignore_battery_optimize) {
            AcPermissionRequest.requestIgnoreBatteryOptimizations(this);
        } else if (menuId == R.id.bt_run_background) {
            openVendorSettings();
        } else if (menuId == R.id.bt_background_limit) {
            openHiddenAppsConfig(this);
        }

    }

    @Override
    protected void initData() {
        super.initData();

        // The content view is set here, so the findViewById calls in initToolbar depend on this
        // having run first.
        setContentView(R.layout.ac_alert_permission_guider);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the analytics agent, paired with the resume call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
