/*
 * Checks for a newer version on an AsyncTask. doInBackground fetches and parses the JSON off the
 * UI thread. onPostExecute then runs on the UI thread: it compares versionCode with the installed
 * one and either offers the update in a dialog or, when showLatest is set, shows a toast. A failed
 * request or failed parse comes back as null, which counts as a failed check.
 */
package net.renretix.tomato.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import net.renretix.tomato.R;
import net.renretix.tomato.ui.AcLogin;
import net.renretix.tomato.util.UrlConstants;
import net.renretix.tomato.util.support.DeviceInfo;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the published version ({"versionCode", "versionName", "url", "desc"}) from
 * UrlConstants.VERSION_URL and offers it when it is newer than the installed one.
 */
public class UpdateChecker {
    private final Activity activity;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param showLatest also say so when this version is the latest, or when the check failed
     */
    public void checkUpdate(final boolean showLatest) {
        new AsyncTask<String, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... urls) {
                // urls[0] is the VERSION_URL passed to execute below.
                Request request = new Request.Builder().url(urls[0]).build();
                // try-with-resources closes the response even when reading the body or parsing it
                // throws.
                try (Response response = AcLogin.getHttpClient().newCall(request).execute()) {
                    return new JSONObject(response.body().string());
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject version) {
                if (version == null) {
                    if (showLatest) {
                        Toast.makeText(activity, R.string.tip_update_failed, Toast.LENGTH_SHORT).show();
                    }
                } else if (version.optInt("versionCode") > DeviceInfo.getVersionCode(activity)) {
                    offer(version);
                } else if (showLatest) {
                    Toast.makeText(activity, R.string.tip_update_latest, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(UrlConstants.VERSION_URL);
    }

    private void offer(JSONObject version) {
        // optString gives "" for a missing url. The value is final so the button listener can
        // capture it.
        final String url = version.optString("url");
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.title_update_found, version.optString("versionName")))
                .setMessage(version.optString("desc"))
                .setPositiveButton(R.string.bt_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
