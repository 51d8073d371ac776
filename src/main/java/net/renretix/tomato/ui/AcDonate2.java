/*
 * Donation screen where the user picks a number of coffees with plus and minus buttons, and the
 * payment button logs that count with MobclickAgent and then opens an Alipay transfer if Alipay is
 * installed. initToolbar looks up the views, gives all four buttons the inherited
 * menuClickListener and shows the starting count, and onMenuItemClicked switches on the clicked
 * view id. A separate path copies a bundled asset to external storage and opens it with the
 * package installer. On Android 6.0 and later it first asks for storage permission, and
 * onRequestPermissionsResult resumes the copy without asking again.
 */
package net.renretix.tomato.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import net.renretix.tomato.R;
import net.renretix.tomato.ui.base.ToolbarActivity;
import net.renretix.tomato.util.support.PayUtil;

public class AcDonate2 extends ToolbarActivity {

    private static final int REQUEST_PERMISSION = 7;

    private LinearLayout payWeixinButton;
    private LinearLayout payZhifubaoButton;
    private TextView moneyText;
    private TextView payZhifubaoTipText;
    private ImageButton addMoneyButton;
    private ImageButton minusMoneyButton;

    /**
     * Number of coffees shown in moneyText and sent as the event value on payment. It starts at 5,
     * has no upper bound, and the minus handler keeps it at 1 or more.
     */
    private int coffeeCount = 5;

    /**
     * Copies the asset apkName to tomato/<apkName>.apk under external storage, then opens that
     * file with the installer. When needRequestPermission is true on API 23+ and the grant is
     * missing, it requests permission with code 6 and returns without copying. Any exception while
     * opening, copying or launching is only printed, so the user sees no message.
     */
    private void downloadApk(String apkName, boolean needRequestPermission) {
        //申请权限
        if (needRequestPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission_group.STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                // The copy continues only from onRequestPermissionsResult, after the user answers
                // the request.
                return;
            }
        }
        try {
            InputStream is = getAssets().open(apkName);
            // For apkName "bp.db" the target is <external storage>/tomato/bp.db.apk.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "tomato" + File.separator + apkName + ".apk");
            // createNewFile needs the tomato folder, which may not exist yet.
            file.getParentFile().mkdirs();
            // Removes any earlier copy so the file is recreated from the current asset.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // Copies in 1024-byte chunks. read returns -1 at the end of the asset, which ends the
            // loop.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start in a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            /* 设置intent的file与MimeType */
            intent.setDataAndType(Uri.parse("file://" + file),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the count as plain text and resets the Alipay tip label to its fixed text on every
     * refresh.
     */
    private void refreshMoneyText() {
        moneyText.setText(coffeeCount + "");
        payZhifubaoTipText.setText("赏他一杯咖啡");
    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView.setText(R.string.title_donate2);

        // These lookups need the ac_donate2 layout that initData sets.
        payWeixinButton = (LinearLayout) findViewById(R.id.lbt_pay_weixin);
        payZhifubaoButton = (LinearLayout) findViewById(R.id.lbt_pay_zhifubao);
        moneyText = (TextView) findViewById(R.id.tv_money);
        payZhifubaoTipText = (TextView) findViewById(R.id.tv_pay_zhifubao_tip);
        addMoneyButton = (ImageButton) findViewById(R.id.ibt_money_add);
        minusMoneyButton = (ImageButton) findViewById(R.id.ibt_money_minus);

        payWeixinButton.setOnClickListener(menuClickListener);
        payZhifubaoButton.setOnClickListener(menuClickListener);
        addMoneyButton.setOnClickListener(menuClickListener);
        minusMoneyButton.setOnClickListener(menuClickListener);

        // Shows the starting count of 5.
        refreshMoneyText();
    }

    @Override
    protected void onMenuItemClicked(int viewId) {
        super.onMenuItemClicked(viewId);
        // A fresh property map per click. Each branch puts its own key in it and passes it to that
        // branch's analytics call.
        HashMap<String, String> property = new HashMap<String, String>();
        switch (viewId) {
            case R.id.ibt_money_add:
                property.put("ChangeMoney_Type", "Add");
                MobclickAgent.onEvent(context, "DonateCoffee_ChangeMoney", property);
                coffeeCount++;
                refreshMoneyText();
                break;
            case R.id.ibt_money_minus:
                property.put("ChangeMoney_Type", "Minus");
                MobclickAgent.onEvent(context, "DonateCoffee_ChangeMoney", property);
                // Decrements and then clamps. From 1 the count drops to 0 and is set back to 1, so
                // the display never goes below 1.
                coffeeCount--;
                if (coffeeCount == 0) {
                    coffeeCount = 1;
                }
                refreshMoneyText();
                break;
            case R.id.lbt_pay_zhifubao:
                property.put("Donate_Pay_Type", "Coffee");
                // onEventValue attaches coffeeCount as the numeric value of Donate_Pay. Because
                // this runs before the Alipay check, the event is recorded even when Alipay is not
                // installed.
                MobclickAgent.onEventValue(context, "Donate_Pay", property,
                        coffeeCount);
                //判断支付宝是否支持 并跳转，否则提示安装
                if (PayUtil.isAlipayInstalled(this)) {
                    PayUtil.openAlipayTransfer(this, "YOUR_ALIPAY_QR_CODE");
                } else {
                    Toast.makeText(context, "需要安装支付宝客户端", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Supplies the layout that the findViewById calls in initToolbar read from.
        setContentView(R.layout.ac_donate2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 6 is the request code that downloadApk passes when it asks for storage permission.
        if (requestCode == 6) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Passes false so no second request is made. Only the first result, for
                // READ_EXTERNAL_STORAGE, is checked.
                downloadApk("bp.db", false);
            } else {
                Toast.makeText(context, R.string.tip_install_payplugin_needpermission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics session covers the time this screen
        // is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void releaseResources() {

    }
}
