/*
 * Sends sign-in and device data to the server through ApiClient.postAsync. Both public calls build
 * a map of entity JSON and pass it to send. send reports progress on the caller's thread and later
 * reports the result on the main thread. Any successful answer that contains a userId is stored
 * through AccountUtils before the callback hears of it.
 */
package me.renrofen.libdata.manager.common.user;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import me.renrofen.libdata.account.AccountUtils;
import me.renrofen.libdata.entity.userteam.EtUserDetailInfo;
import me.renrofen.libdata.entity.userteam.EtUserDevice;
import me.renrofen.libdata.entity.userteam.EtUserDeviceSoft;
import me.renrofen.libdata.entity.userteam.EtUserSns;
import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.manager.common.LoginCallback;
import me.renrofen.libdata.remote.ApiClient;

import org.json.JSONObject;

/**
 * Signs the user in on the server with a provider account, and registers the user's device.
 */
public class UserAccountManager {
    private final Context context;

    private UserAccountManager(Context context) {
        this.context = context;
    }

    /**
     * Builds a fresh manager on each call; only the application context is kept.
     */
    public static UserAccountManager getInstance(Context context) {
        return new UserAccountManager(context.getApplicationContext());
    }

    /**
     * On success the server's user and team ids are kept for AccountUtils.
     */
    public void login(final LoginCallback<Boolean> callback, EtUserSns userSns, EtUserDetailInfo userDetailInfo) {
        Map<String, Object> body = new HashMap<>();
        body.put("userSns", ApiClient.toJson(userSns));
        body.put("userDetailInfo", ApiClient.toJson(userDetailInfo));
        // The sign-in call is posted to the server path "login".
        send("login", body, callback);
    }

    public void upload(LoginCallback<Boolean> callback, String pageId, EtUserDevice device, EtUserDeviceSoft deviceSoft) {
        Map<String, Object> body = new HashMap<>();
        body.put("device", ApiClient.toJson(device));
        body.put("deviceSoft", ApiClient.toJson(deviceSoft));
        // The device call goes through the same send, so an answer to it that carries a userId is
        // also saved as the account.
        send("device", body, callback);
    }

    private void send(final String path, Map<String, Object> body, final LoginCallback<Boolean> callback) {
        if (callback != null) {
            // The pageId a caller receives in progress and result is the server path, "login" or
            // "device". progress runs synchronously before the request is queued.
            callback.progress(path);
        }
        ApiClient.postAsync(path, new JSONObject(body), new ApiClient.Answer() {
            @Override
            public void onAnswer(Object data, ApiError error) {
                // The ids are saved only when the answer's data is an object with a userId. A
                // missing teamId is saved as whatever optString returns.
                if (error == null && data instanceof JSONObject && ((JSONObject) data).has("userId")) {
                    JSONObject account = (JSONObject) data;
                    AccountUtils.saveAccount(context, account.optString("userId"), account.optString("teamId"));
                }
                if (callback != null) {
                    // Success means only that no ApiError occurred, whether or not any ids were
                    // saved.
                    callback.result(path, error == null, error);
                }
            }
        });
    }
}
