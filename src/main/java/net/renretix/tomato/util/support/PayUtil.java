/*
 * Detects the Alipay app by its package name and opens its transfer page, with the payment code
 * appended to a fixed scheme URI.
 */
package net.renretix.tomato.util.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Hands a donation over to the Alipay app.
 */
public class PayUtil {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isAlipayInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which
            // becomes false.
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens Alipay's transfer page for the payment code.
     */
    public static void openAlipayTransfer(Activity activity, String paymentCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "alipayqr://platformapi/startapp?saId=10000007&qrcode=https://qr.alipay.com/" + paymentCode));
        // Pinning the package means startActivity throws ActivityNotFoundException when Alipay is
        // missing, so isAlipayInstalled should be checked first.
        intent.setPackage(ALIPAY_PACKAGE);
        activity.startActivity(intent);
    }
}
