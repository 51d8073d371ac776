/*
 * Shows the About screen: the app name with its installed version, a contact action that opens a
 * mail composer, and a link to the privacy policy page. The version is read once in initViews and
 * reused by the version label and the mail subject. The contact row and the privacy button are
 * hooked to the inherited menuClickListener, and their ids are handled in onMenuItemClicked.
 */
package net.renretix.tomato.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.umeng.analytics.MobclickAgent;

import com.mikepenz.iconics.IconicsDrawable;

import net.renretix.tomato.R;
import net.renretix.tomato.ui.base.ToolbarActivity;
import net.renretix.tomato.util.UrlConstants;

public class AcAbout extends ToolbarActivity {

    /**
     * Stays empty when the package lookup fails, so the label and the mail subject then carry no
     * version.
     */
    private String versionName = "";

    @Override
    protected void initViews() {
        super.initViews();
        PackageManager pm = getPackageManager();
        try {
            versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView.setText(R.string.title_about);
        // Relies on the ac_about layout from initData already being set, and on versionName having
        // been read in initViews.
        TextView versionText = (TextView) findViewById(R.id.tv_versioncode);
        versionText.setText(this.getString(R.string.app_name) + "  " + versionName);

        findViewById(R.id.rlbt_contact).setOnClickListener(menuClickListener);

        ImageView weixinIcon = (ImageView) findViewById(R.id.iv_weixin);
        ImageView emailIcon = (ImageView) findViewById(R.id.iv_email);

        // The drawable is built but not applied to any view.
        IconicsDrawable iconDrawable = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_email).color(0xffcccccc).sizeDp(24);

        TextView privacyButton = (TextView) findViewById(R.id.tvbt_privacy);
        privacyButton.setOnClickListener(menuClickListener);
    }

    @Override
    protected void onMenuItemClicked(int itemId) {
        super.onMenuItemClicked(itemId);

        switch (itemId) {
            case R.id.tvbt_privacy: {
                AcWebContainer.start(context, null, UrlConstants.PRIVACY_URL, "隐私政策");
                break;
            }
        }

        // Builds a sendto intent from the address resource and puts the version in parentheses in
        // the subject. If no app can handle the intent, startActivity throws and a toast is shown
        // instead.
        if (itemId == R.id.rlbt_contact) {
            MobclickAgent.onEvent(context, "About_Email_Contact");
            try {
                Uri uri = Uri.parse(getString(R.string.emailaddress_contact));
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tx_contact_title) + "(" + versionName + ")");
                it.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(it);
            } catch (Exception ex) {
                Toast.makeText(context, getString(R.string.tip_noemail_service), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_about);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can record each visit to
        // this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
