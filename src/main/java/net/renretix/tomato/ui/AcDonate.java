/*
 * Runs the donation screen, where the user picks an amount from 1 to MAX_AMOUNT with plus and
 * minus buttons and starts a transfer through the payment app that PayUtil checks for. Each step
 * is reported to analytics. The file also holds a routine that copies an asset to external storage
 * as an APK and opens the package installer. On Android 6 and later that routine first asks for
 * storage permission, and it resumes from onRequestPermissionsResult once the permission is
 * granted.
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

public class AcDonate extends ToolbarActivity {
    /**
     * Upper bound for amount; the minus handler holds the lower bound at 1.
     */
    private static final int MAX_AMOUNT = 7;

    private LinearLayout weixinPayButton;
    private LinearLayout zhifubaoPayButton;
    private ImageButton addMoneyButton;
    private ImageButton minusMoneyButton;
    private TextView moneyText;
    private TextView payTipText;

    /**
     * Starts at 5 and stays within 1 to MAX_AMOUNT. Plus at 7 gives 8, which is clamped back to 7,
     * and minus at 1 gives 0, which is reset to 1.
     */
    private int amount = 5;

    private void doNothing() {

    }

    /**
     * With isBoot set on Android 6 and later, a missing permission triggers a request with code 6
     * and an early return. onRequestPermissionsResult then calls back with isBoot false, so the
     * check is not repeated. The asset is written to tomato/<name>.apk under external storage in 1
     * KB chunks, replacing any older copy, and then handed to the installer through a file URI.
     * Any failure is only printed.
     */
    private void copyAssetAndInstall(String fileName, boolean isBoot) {
        if (isBoot) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasReadPermission = ContextCompat.checkSelfPermission(context, Manifest.permission_group.STORAGE);
                if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            6);
                    return;
                }
            }
        }
        try {
            InputStream is = getAssets().open(fileName);
            File outFile = new File(Environment.getExternalStorageDirectory() + File.separator + "tomato" + File.separator + fileName + ".apk");
            // createNewFile needs the tomato folder, which may not exist yet.
            outFile.getParentFile().mkdirs();
            if (outFile.exists()) {
                outFile.delete();
            }
            outFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            fos.close();
            is.close();

            Intent it = new Intent(Intent.ACTION_VIEW);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setDataAndType(Uri.parse("file://" + outFile), "application/vnd.android.package-archive");
            startActivity(it);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws the amount; the tip line is reset to the same fixed text every time.
     */
    private void updateAmountText() {
        moneyText.setText("" + amount);
        payTipText.setText("支援梦想");
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView.setText(R.string.title_donate);

        weixinPayButton = (LinearLayout) findViewById(R.id.lbt_pay_weixin);
        zhifubaoPayButton = (LinearLayout) findViewById(R.id.lbt_pay_zhifubao);

        moneyText = (TextView) findViewById(R.id.tv_money);
        payTipText = (TextView) findViewById(R.id.tv_pay_zhifubao_tip);
        addMoneyButton = (ImageButton) findViewById(R.id.ibt_money_add);
        minusMoneyButton = (ImageButton) findViewById(R.id.ibt_money_minus);

        weixinPayButton.setOnClickListener(menuClickListener);
        zhifubaoPayButton.setOnClickListener(menuClickListener);

        addMoneyButton.setOnClickListener(menuClickListener);
        minusMoneyButton.setOnClickListener(menuClickListener);

        // Shows the starting amount before any button is pressed.
        updateAmountText();
    }

    @Override
    protected void onMenuItemClicked(int itemId) {
        super.onMenuItemClicked(itemId);
        HashMap<String, String> eventMap = new HashMap<>();
        switch (itemId) {
            case R.id.lbt_pay_zhifubao: {
                eventMap.put("Donate_Pay_Type", "Dream");
                // Logs the chosen amount as the event value before checking for the payment app.
                MobclickAgent.onEventValue(context, "Donate_Pay", eventMap, amount);

                if (PayUtil.isAlipayInstalled(this)) {
                    String orderNo = "YOUR_ALIPAY_PAYMENT_CODE";
                    PayUtil.openAlipayTransfer(this, orderNo);
                } else {
                    Toast.makeText(context, "需要安装支付宝客户端", Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case R.id.ibt_money_add: {
                eventMap.put("ChangeMoney_Type", "Add");
                MobclickAgent.onEvent(context, "DonateDream_ChangeMoney", eventMap);

                ++amount;
                if (amount > MAX_AMOUNT) {
                    amount = MAX_AMOUNT;
                }
                updateAmountText();
                break;
            }
            case R.id.ibt_money_minus: {
                eventMap.put("ChangeMoney_Type", "Minus");
                MobclickAgent.onEvent(context, "DonateDream_ChangeMoney", eventMap);

                --amount;
                // Checking for 0 is enough because amount only ever drops by one from a value of
                // at least 1.
                if (amount == 0) {
                    amount = 1;
                }
                updateAmountText();
                break;
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_donate);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6: {
                // Retries the copy only when the first requested permission was granted; otherwise
                // a toast explains that the permission is needed.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    copyAssetAndInstall("bp.db", false);
                } else {
                    Toast.makeText(context, R.string.tip_install_payplugin_needpermission, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
