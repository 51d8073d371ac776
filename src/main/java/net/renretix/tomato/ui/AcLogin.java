/*
 * Runs the social sign-in screen: a button starts a Weixin, QQ or Weibo authorization, the
 * platform's reply fills the shared userSns and userDetailInfo objects step by step, and
 * loginToServer then sends both to UserAccountManager. After a successful server login the device
 * is reported, local tasks may be copied into the new account's repository off the main thread,
 * and the main screen is opened. Weixin is the only flow that leaves the activity: its code comes
 * back through startWithWeixinCode and reaches handleOauthResult via onCreate or onNewIntent. The
 * QQ and Weibo SDKs report back through onActivityResult. The infoView loading overlay stays up
 * until showToast, showToastResId or the server callback hides it.
 */
package net.renretix.tomato.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.renrofen.libdata.account.AccountUtils;
import me.renrofen.libdata.manager.common.LoginCallback;
import me.renrofen.libdata.manager.common.user.UserAccountManager;
import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.entity.Ep;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;
import me.renrofen.libdata.entity.userteam.EtUserDetailInfo;
import me.renrofen.libdata.entity.userteam.EtUserDevice;
import me.renrofen.libdata.entity.userteam.EtUserDeviceSoft;
import me.renrofen.libdata.entity.userteam.EtUserSns;
import me.renrofen.libdata.error.ApiError;
import net.renretix.tomato.util.support.DeviceInfo;
import me.renrofen.libutil.LogUtil;

import net.renretix.infoview.InfoView;
import net.renretix.tomato.AcMain;
import net.renretix.tomato.MyApplication;
import net.renretix.tomato.R;
import net.renretix.tomato.config.AppConfig;
import net.renretix.tomato.update.UpdateChecker;
import net.renretix.tomato.storage.db.TomatoDbHelper;
import net.renretix.tomato.storage.entity.TaskRecord;
import net.renretix.tomato.storage.prefs.LaunchPrefs;
import net.renretix.tomato.storage2.ThingConstants;
import net.renretix.tomato.storage2.ThingDaoImpl;
import net.renretix.tomato.util.TomatoShareUtils;
import net.renretix.tomato.util.support.TimeUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The login screen; it must be resumed with the same instance's state for the QQ and Weibo
 * callbacks, since they write into the instance fields below.
 */
public class AcLogin extends AppCompatActivity {

    /**
     * Set to this in onCreate; every listener and async callback uses it, so none of them may run
     * before onCreate.
     */
    private Context context;

    /**
     * Created anew on each QQ button press; qqListener and fetchQqUserInfo read the token stored
     * on it.
     */
    private Tencent tencent;
    /**
     * Created at the end of onCreate; loginWeibo and onActivityResult depend on it existing.
     */
    private SsoHandler ssoHandler;

    /**
     * Loading overlay shown while a login step runs; bound in bindViews, which must run before
     * handleOauthResult touches it.
     */
    private InfoView infoView;
    /**
     * Profile details gathered from whichever platform is in use; recreated by readIntentExtras,
     * so a new intent discards anything gathered before it.
     */
    private EtUserDetailInfo userDetailInfo = null;
    /**
     * Credentials and public profile built up across the OAuth callbacks and handed to
     * loginToServer; recreated together with userDetailInfo.
     */
    private EtUserSns userSns = null;

    /**
     * Starts at Integer.MAX_VALUE so that, when no Weixin result extra is present,
     * handleOauthResult takes its default branch and does nothing.
     */
    private int errorCode = Integer.MAX_VALUE;
    /**
     * Authorization code delivered with the Weixin result; fetchWeixinToken puts it into the token
     * request.
     */
    private String weixinCode = null;

    /**
     * Last Weibo token received; set on the main thread inside WeiboAuthCallback.
     */
    private Oauth2AccessToken weiboToken;


    /**
     * Opens the privacy policy page inside the app's web container, titled with the Chinese words
     * for privacy policy.
     */
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tvbt_privacy) {
                String url = "http://privacy.example/tomato_privacy.html";
                AcWebContainer.start(context, null, url, "隐私政策");
            }

        }
    };

    /**
     * Starts the chosen platform's login, then records an analytics event "Login" whose Login_Key
     * names the platform.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ibt_weixin) {
                loginWeixin();
                // The event is recorded even when loginWeixin returns early because Weixin is not
                // installed.
                HashMap<String, String> map = new HashMap<>();
                map.put("Login_Key", "Weixin");
                MobclickAgent.onEvent(context, "Login", map);
            } else if (id == R.id.ibt_qq) {
                loginQq();
                HashMap<String, String> map = new HashMap<>();
                map.put("Login_Key", "QQ");
                MobclickAgent.onEvent(context, "Login", map);
            } else if (id == R.id.ibt_weibo) {
                loginWeibo();
                HashMap<String, String> map = new HashMap<>();
                map.put("Login_Key", "Weibo");
                MobclickAgent.onEvent(context, "Login", map);
            }

        }
    };

    /**
     * Starts QQ authorization; the SDK answers through onActivityResult, which forwards to
     * qqListener.
     */
    private void loginQq() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // The overlay stays visible until a toast or the server login result hides it.
        infoView.showLoadingRes(R.string.loging).setTranslucentBackground();
        tencent.login(this, "all", qqListener);
        // Marks the account as registered through QQ with method 4; Weibo uses 5 and Weixin 3.
        userSns.setRegisterMethod(4);

    }

    /**
     * Receives the QQ authorization reply, stores the credentials in userSns and on the tencent
     * instance, then asks for the user profile.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            LogUtil.log("qq oauth");
            try {
                String jsonString = response.toString();
                JSONObject jsonObject = new JSONObject(jsonString);
                // optInt yields 0 when "ret" is missing, so a reply without it is treated as
                // success.
                int ret = jsonObject.optInt("ret");
                String msg = jsonObject.optString("msg");
                if (ret == 0) {
                    userSns.setOpenId(jsonObject.optString("openid"));
                    userSns.setAccessToken(jsonObject.optString("access_token"));
                    userSns.setExpiresIn(jsonObject.optString("expires_in"));
                    // The token must also be set on the tencent instance, because fetchQqUserInfo
                    // builds its request from tencent.getQQToken().
                    tencent.setOpenId(jsonObject.optString("openid"));
                    tencent.setAccessToken(jsonObject.optString("access_token"), jsonObject.optString("expires_in"));
                    fetchQqUserInfo();
                } else {
                    showToast(getString(R.string.oath_error) + ":" + msg);
                }
            } catch (Exception e) {
                showToast(getString(R.string.oath_error) + ":" + e.getMessage());
            }
        }

        @Override
        public void onError(UiError e) {
            showToast(getString(R.string.oath_error) + ":" + e.errorMessage);
        }

        @Override
        public void onCancel() {
            LogUtil.log("cancel-----");
            showToastResId(R.string.oath_canceled);
        }
    };

    /**
     * Asks the QQ SDK for the signed-in user's profile, copies nickname, avatar and location into
     * the shared objects, and continues to loginToServer.
     */
    private void fetchQqUserInfo() {
        infoView.showLoadingRes(R.string.loging).setTranslucentBackground();

        UserInfo info = new UserInfo(this, tencent.getQQToken());
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // A null reply is reported as a profile error without parsing.
                if (response == null) {
                    showToastResId(R.string.oath_getuserinfo_error);
                } else {
                    try {
                        String jsonString = response.toString();
                        LogUtil.log("qq user info:", jsonString);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int ret = jsonObject.optInt("ret");
                        String msg = jsonObject.optString("msg");
                        if (ret == 0) {
                            // QQ supplies no intro, so an empty one is set; the Weixin flow does
                            // the same in submitWeixinLogin.
                            userSns.setIntro("");
                            userSns.setNick(jsonObject.optString("nickname"));
                            userSns.setAvatar(jsonObject.optString("figureurl_qq_1"));
                            //用户详细信息
                            userDetailInfo.setProvince(jsonObject.optString("province"));
                            userDetailInfo.setCity(jsonObject.optString("city"));
                            userDetailInfo.setGender(jsonObject.optString("gender"));

                            loginToServer(userSns, userDetailInfo);

                        } else {
                            showToast(getString(R.string.oath_getuserinfo_error) + ":" + msg);
                        }
                    } catch (Exception e) {
                        showToast(getString(R.string.oath_getuserinfo_error) + ":" + e.getMessage());
                    }
                }
            }

            @Override
            public void onError(UiError e) {
                showToast(getString(R.string.oath_getuserinfo_error) + ":" + e.errorMessage);
            }

            @Override
            public void onCancel() {
                showToastResId(R.string.oath_getuserinfo_cancel);
            }
        });

    }

    /**
     * Common final step of all three flows: checks the open id, signs in through
     * UserAccountManager, and on success runs the post-login steps in order. The parameters hide
     * the fields of the same names.
     */
    private void loginToServer(EtUserSns userSns, EtUserDetailInfo userDetailInfo) {
        LogUtil.log("start login to server");
        if (userSns == null) {
            showToast(getString(R.string.tip_login_error_auth_error));
            return;
        }
        // An open id of two or fewer characters after trimming is rejected, so "" or "ab" stops
        // here while "abc" goes on.
        if (userSns.getOpenId().trim().length() <= 2) {
            showToast(getString(R.string.tip_login_error_auth_error));
            return;
        }


        UserAccountManager.getInstance(context).login(new LoginCallback<Boolean>() {
            @Override
            public void progress(String pageId) {

            }

            @Override
            public void result(String pageId, Boolean object, ApiError apiError) {
                // The overlay is hidden first so that both outcomes leave the screen usable.
                infoView.hide();
                if (apiError == null) {
                    // Default tasks are created before the local sync, so they exist before the
                    // main screen opens.
                    TomatoShareUtils.createDefaultTasks(context);

                    // Must come after a successful login, since uploadDeviceInfo reads the user id
                    // that the login stored.
                    uploadDeviceInfo();
                    // Ends by opening the main screen, directly or after copying local data.
                    syncLocalDataThenEnter();
                } else {
                    LogUtil.log("login error", apiError.getMessage(context));
                    showToast(getString(R.string.login_error) + ":" + apiError.getMessage());
                }
            }
        }, userSns, userDetailInfo);
    }

    /**
     * Opens the main screen with a slide animation and finishes this activity so Back does not
     * return to login.
     */
    private void onLoginSuccess() {
        Toast.makeText(context, R.string.tip_login_sucess, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, AcMain.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }

    /**
     * Both toast helpers hide the overlay first, so every failure path that uses them also ends
     * the loading state.
     */
    private void showToastResId(int resId) {
        infoView.hide();
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String toastString) {
        infoView.hide();
        Toast.makeText(context, toastString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a device record and a per-app record, both keyed by the logged-in user id and the
     * device id, and uploads them with no callback, so a failed upload is not reported here.
     */
    private void uploadDeviceInfo() {
        EtUserDevice device = new EtUserDevice();
        device.setUserId(AccountUtils.getUserId(context));
        device.setDeviceId(DeviceInfo.getDeviceUniqueId(context));
        device.setDeviceName(DeviceInfo.getModel());
        device.setDeviceCountry(DeviceInfo.getDeviceCountry());
        device.setDeviceLanguage(DeviceInfo.getDeviceLanguage());
        device.setOsName(DeviceInfo.getOsName());
        device.setOsVersion(DeviceInfo.getOsVersion());

        EtUserDeviceSoft deviceSoft = new EtUserDeviceSoft();
        deviceSoft.setUserId(AccountUtils.getUserId(context));
        deviceSoft.setDeviceId(DeviceInfo.getDeviceUniqueId(context));
        deviceSoft.setSoftCode(DeviceInfo.getSoftCode(context));
        deviceSoft.setSoftVersionCode(DeviceInfo.getVersionCode(context));
        deviceSoft.setSoftTag(DeviceInfo.getSoftTag(context));
        LogUtil.log("softCode", DeviceInfo.getSoftTag(context));
        UserAccountManager.getInstance(context).upload(null, "", device, deviceSoft);
    }


    /**
     * Copies one local task and its tomato records into the account repository; runs on the
     * background thread of syncLocalDataThenEnter.
     */
    private void syncUnsyncedThing(TaskRecord taskRecord) {
        // The new thing gets its own uuid from createTomatoThing; only content, order and status
        // come from the local record.
        EtTomatoThing t = TomatoShareUtils.createTomatoThing(context);
        t.setContent(taskRecord.getContent());
        LogUtil.log("old order", taskRecord.getOrder() + "");
        long newOrder = (taskRecord.getOrder()) * (TimeUtils.TIME_SCALE / TimeUtils.TIME_SCALE);
        LogUtil.log("new order", newOrder + "");
        t.setSequence(newOrder);
        t.setStatus(taskRecord.getThingStatus());

        List<EtTomato> tomatoList = new ArrayList<>();
        TomatoDbHelper tdb = new TomatoDbHelper(context);
        SQLiteDatabase db = tdb.getReadableDatabase();
        // Tomatoes are read newest first by begin time; the local uid is used only to find them.
        String sql = "select * from tomato where thing_uid = ? order by begin_time desc";

        Cursor cursor = db.rawQuery(sql, new String[]{taskRecord.getUid()});
        // Each row becomes an EtTomato tied to the new thing's uuid, team and project, with
        // quality 1, sync status 1 and record status 0; status, times and type come from the row.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    EtTomato tomato = new EtTomato();
                    tomato.setUuid(Ep.Tomato.getUuid(context, AccountUtils.getTeamId(context), t.getUuid()));
                    tomato.setTeamId(AccountUtils.getTeamId(context));
                    tomato.setProjectUuid(t.getProjectUuid());
                    tomato.setThingUuid(t.getUuid());
                    tomato.setUserId(AccountUtils.getUserId(context));
                    tomato.setTomatoQuality(1);

                    tomato.setSyncStatus(1);
                    tomato.setRecordStatus(0);

                    tomato.setStatus(cursor.getInt(cursor.getColumnIndex("tomato_status")));
                    tomato.setStartTime(cursor.getLong(cursor.getColumnIndex("begin_time")));
                    tomato.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
                    tomato.setTomatoType(cursor.getInt(cursor.getColumnIndex("tomato_type")));
                    tomatoList.add(tomato);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The cursor is closed before the database so no open cursor outlives its connection.
        db.close();

        // A raw List is used because it holds the thing followed by its tomatoes, two different
        // entity types, saved in one saveThings call.
        List things = new ArrayList<>();
        things.add(t);
        things.addAll(tomatoList);

        ThingRepository.getInstance(context).saveThings(null, false, things);
    }

    /**
     * Enters the main screen right away when the launch init step is below 1; otherwise first
     * copies local tasks in the background and enters when that ends.
     */
    private void syncLocalDataThenEnter() {
        int initStep = LaunchPrefs.getInitStep(context);
        if (initStep < 1) {
            onLoginSuccess();
        } else {
            new AsyncTask<Integer, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Integer... params) {
                    // The single argument fills the one placeholder, so rows marked RECORD_DELETED
                    // are skipped.
                    String[] args = new String[]{
                            ThingConstants.RECORD_DELETED + "",
                    };

                    List<TaskRecord> unsyncedThings = new ArrayList<>();
                    TomatoDbHelper tdb = new TomatoDbHelper(context);
                    SQLiteDatabase db = tdb.getReadableDatabase();
                    // Besides deleted rows, things whose uid is one of '0' to '5' are left out.
                    String sql = "select * from thing where record_status != ? and thing_uid NOT IN ('1','2','3','4','5','0')";

                    Cursor cursor = db.rawQuery(sql, args);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                TaskRecord taskRecord = ThingDaoImpl.fromCursor(cursor);
                                unsyncedThings.add(taskRecord);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                    db.close();


                    // With nothing to copy the background work ends at once.
                    if (unsyncedThings.isEmpty()) {
                        return true;
                    }
                    for (TaskRecord taskRecord : unsyncedThings) {
                        syncUnsyncedThing(taskRecord);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // onPostExecute runs on the main thread and opens the main screen whatever
                    // doInBackground returned.
                    super.onPostExecute(aBoolean);
                    onLoginSuccess();
                }
            }.execute(0);


        }
    }

    /**
     * Shows the overlay and starts Weibo single sign-on; results come back through
     * onActivityResult to WeiboAuthCallback.
     */
    private void loginWeibo() {
        infoView.showLoadingRes(R.string.tip_weibo_launching).setTranslucentBackground();
        authorizeWeibo();
    }

    /**
     * Weibo's last step, reached from fetchWeiboUserInfo once the profile is in userSns and
     * userDetailInfo.
     */
    private void loginWithWeiboInfo() {
        loginToServer(userSns, userDetailInfo);
    }


    private void authorizeWeibo() {
        ssoHandler.authorize(new WeiboAuthCallback());
    }

    /**
     * Handles the Weibo SSO outcome; a valid session is saved, copied into userSns and followed by
     * a profile request.
     */
    private class WeiboAuthCallback implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The work is posted to the main thread because it changes the overlay and shows
            // toasts.
            AcLogin.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    weiboToken = token;
                    if (weiboToken.isSessionValid()) {
                        LogUtil.log("weiBo info:" + token.getUid());
                        // AccessTokenKeeper keeps the token on the device.
                        AccessTokenKeeper.writeAccessToken(AcLogin.this, weiboToken);
                        userSns.setAccessToken(token.getToken());
                        userSns.setExpiresIn(token.getExpiresTime() + "");
                        userSns.setOpenId(token.getUid());
                        //People Detail Info
                        fetchWeiboUserInfo();


                    } else {
                        showToast(getString(R.string.oath_error));
                    }
                }
            });

        }

        @Override
        public void cancel() {
            showToastResId(R.string.oath_canceled);
        }

        @Override
        public void onFailure(final WbConnectErrorMessage errorMessage) {
            showToast(getString(R.string.oath_error) + ":" + errorMessage.getErrorMessage());
        }
    }

    /**
     * Requests the Weibo profile for the stored token and uid over HTTP in the background, then
     * fills the shared objects on the main thread and moves on to the server login.
     */
    private void fetchWeiboUserInfo() {
        infoView.showLoadingRes(R.string.loging).setTranslucentBackground();
        String strApi = "https://api.weibo.com/2/users/show.json" + "?access_token=" + userSns.getAccessToken() + "&uid=" + userSns.getOpenId();
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // Any network or read failure leaves result as "", which the JSON parse then
                // rejects, so the user sees a profile error toast.
                Request request = new Request.Builder().url(strings[0]).build();
                String result = "";
                try {
                    Response response = getHttpClient().newCall(request).execute();
                    result = response.body().string().trim();
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    JSONObject peopleDetail = new JSONObject(result);
                    // A missing error_code counts as 0, so only a positive code is treated as an
                    // API error.
                    int errorCode = peopleDetail.optInt("error_code", 0);
                    String errorDescription = peopleDetail.optString("error");
                    if (errorCode > 0) {
                        showToast(getString(R.string.oath_getuserinfo_error) + ":" + errorDescription);
                    } else {
                        userSns.setAvatar(peopleDetail.optString("profile_image_url"));
                        userSns.setNick(peopleDetail.optString("screen_name"));
                        userSns.setIntro(peopleDetail.optString("description"));
                        // Set here rather than in loginWeibo, so Weibo is tagged with method 5
                        // only once its profile has loaded.
                        userSns.setRegisterMethod(5);
                        //UserDetailInfo
                        userDetailInfo.setCity(peopleDetail.optString("city"));
                        userDetailInfo.setProvince(peopleDetail.optString("province"));
                        userDetailInfo.setGender(peopleDetail.optString("gender"));
                        loginWithWeiboInfo();
                    }
                } catch (Exception e) {
                    showToast(getString(R.string.oath_getuserinfo_error) + ":" + e.getMessage());
                }
            }
        }.execute(strApi);
    }

    /**
     * Exchanges weixinCode for an access token and open id, then requests the profile; runs when
     * handleOauthResult sees ERR_OK.
     */
    private void fetchWeixinToken() {
        infoView.showLoadingRes(R.string.loging).setTranslucentBackground();
        String strApi = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                + "appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code=" + weixinCode + "&grant_type=authorization_code";
        // Failures in the request also yield "" and end in the catch below with an OAuth error
        // toast.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                Request request = new Request.Builder().url(strings[0]).build();
                String result = "";
                try {
                    Response response = getHttpClient().newCall(request).execute();
                    result = response.body().string().trim();
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    LogUtil.log("weixin access token received");
                    JSONObject tokenObj = new JSONObject(result);
                    userSns.setOpenId(tokenObj.optString("openid"));
                    userSns.setExpiresIn(tokenObj.optString("expires_in"));
                    // Marks the account as registered through Weixin with method 3.
                    userSns.setRegisterMethod(3);
                    userSns.setAccessToken(tokenObj.optString("access_token"));

                    fetchWeixinUserInfo();
                } catch (Exception e) {

                    showToast(getString(R.string.oath_error)
                            + ":" + e.getMessage());
                }
            }
        }.execute(strApi);


        // Runs right after execute is queued, before onPostExecute, so the overlay is already up
        // while the token request is in flight.
        infoView.showLoadingRes(R.string.loging).setTranslucentBackground();

    }

    /**
     * Sends the authorization request to the Weixin app through the app-wide API; the answer
     * arrives later through startWithWeixinCode.
     */
    private void requestWeixinAuth() {
        infoView.showLoadingRes(R.string.tip_weixin_launching).setTranslucentBackground();
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what lets fetchWeixinUserInfo read the profile with the
        // token.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        MyApplication.wxApi.sendReq(req);
    }

    /**
     * Reads the Weixin profile using the token and open id that fetchWeixinToken stored, fills the
     * shared objects and hands off to submitWeixinLogin.
     */
    private void fetchWeixinUserInfo() {
        String strApi = "https://api.weixin.qq.com/sns/userinfo?access_token=" + userSns.getAccessToken()
                + "&openid=" + userSns.getOpenId();
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                Request request = new Request.Builder().url(strings[0]).build();
                String result = "";
                try {
                    Response response = getHttpClient().newCall(request).execute();
                    result = response.body().string().trim();
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    LogUtil.log("weixin user info:", result);
                    JSONObject jsonObject = new JSONObject(result);

                    userSns.setAvatar(jsonObject.optString("headimgurl"));
                    userSns.setNick(jsonObject.optString("nickname"));
                    //用户详细信息
                    userDetailInfo.setCountry(jsonObject.optString("country"));
                    // The gender is taken from the "sex" field of the reply.
                    userDetailInfo.setGender(jsonObject.optString("sex"));
                    userDetailInfo.setProvince(jsonObject.optString("province"));
                    userDetailInfo.setCity(jsonObject.optString("city"));


                    submitWeixinLogin();
                } catch (Exception e) {
                    showToast(getString(R.string.oath_getuserinfo_error) + ":" + e.getMessage());
                }
            }
        }.execute(strApi);
    }


    /**
     * Starts Weixin login only when the Weixin app is installed; otherwise it shows a toast and
     * returns without showing the overlay.
     */
    private void loginWeixin() {
        boolean isWeixinInstalled = MyApplication.wxApi.isWXAppInstalled();
        if (!isWeixinInstalled) {
            Toast.makeText(
                    context,
                    R.string.weixin_not_install,
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            requestWeixinAuth();
        }
    }

    /**
     * Sets the empty intro the Weixin reply lacks, then performs the common server login.
     */
    private void submitWeixinLogin() {
        userSns.setIntro("");
        loginToServer(userSns, userDetailInfo);
    }


    /**
     * One client shared by every request from this class, created on first use by getHttpClient.
     */
    private static OkHttpClient httpClient;

    /**
     * The null check is repeated inside the synchronized block so that two threads arriving
     * together build only one client.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (UpdateChecker.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
        }
        return httpClient;
    }


    /**
     * Extra keys shared by startWithWeixinCode and readIntentExtras; both must use the same names.
     */
    private static final String WEIXIN_RESULT_CODE_KEY = "weixin_oauth_result_code";
    private static final String WEIXIN_CODE_KEY = "weixin_code";

    /**
     * Reopens this activity with the Weixin authorization code and result code; onCreate or
     * onNewIntent reads them, so the result is handled whether the activity is new or reused.
     */
    public static void startWithWeixinCode(Context context, String code, int resultCode) {
        Intent intent = new Intent();
        intent.setClass(context, AcLogin.class);
        Bundle bundle = new Bundle();
        bundle.putString(WEIXIN_CODE_KEY, code);
        bundle.putInt(WEIXIN_RESULT_CODE_KEY, resultCode);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Resets the shared login objects and loads any Weixin result from the current intent; keys
     * that are absent leave errorCode and weixinCode unchanged.
     */
    private void readIntentExtras() {
        userSns = new EtUserSns();
        userDetailInfo = new EtUserDetailInfo();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(WEIXIN_RESULT_CODE_KEY)) {
                errorCode = bundle.getInt(WEIXIN_RESULT_CODE_KEY);
            }
            if (bundle.containsKey(WEIXIN_CODE_KEY)) {
                weixinCode = bundle.getString(WEIXIN_CODE_KEY);
            }
        }
        LogUtil.log("errorCode", "" + errorCode, "code", weixinCode);
    }

    /**
     * Acts on the Weixin result code: denial or cancel hides the overlay with a toast, success
     * starts the token exchange, any other value does nothing.
     */
    private void handleOauthResult() {
        switch (errorCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                infoView.hide();
                Toast.makeText(context, R.string.oath_deny, Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                infoView.hide();
                Toast.makeText(context, R.string.oath_canceled, Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                fetchWeixinToken();
                break;
            default:
                break;
        }
    }


    /**
     * Opens the login screen with FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing login
     * screen in the task are removed; the bundle is attached only when not null.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, AcLogin.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }


    /**
     * Signs in with fixed local credentials and register method 1; unlike loginToServer its
     * callback continues whatever apiError holds, and creates default tasks after the sync starts.
     */
    private void testLogin() {
        EtUserDetailInfo userDetailInfo = new EtUserDetailInfo();
        EtUserSns userSns = new EtUserSns();
        userDetailInfo.setCountry("cn");
        userDetailInfo.setAge(11);
        userSns.setAccessToken("test" + 11);
        userSns.setOpenId("openid");
        userSns.setNick("nick");
        userSns.setAvatar("avatar");
        userSns.setIntro("");
        userSns.setRegisterMethod(1);


        UserAccountManager.getInstance(context).login(new LoginCallback<Boolean>() {
            @Override
            public void progress(String pageId) {

            }

            @Override
            public void result(String pageId, Boolean object, ApiError apiError) {
                uploadDeviceInfo();
                syncLocalDataThenEnter();

                TomatoShareUtils.createDefaultTasks(context);
            }
        }, userSns, userDetailInfo);
    }


    /**
     * The order matters: views are bound before handleOauthResult uses infoView, and extras are
     * read before their codes are handled.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ac_login);
        this.context = this;
        bindViews();
        readIntentExtras();
        handleOauthResult();

        // The Weibo SDK is installed and ssoHandler created only after the Weixin result is
        // handled.
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", AppConfig.REDIRECT_URL, "");
        WbSdk.install(this, authInfo);
        ssoHandler = new SsoHandler(this);
    }

    /**
     * Handles a Weixin result delivered to an existing instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because readIntentExtras reads getIntent(), which would otherwise
        // still return the first intent.
        setIntent(intent);
        readIntentExtras();
        handleOauthResult();
    }

    private void bindViews() {
        ImageButton ibtWeixin = (ImageButton) findViewById(R.id.ibt_weixin);
        ImageButton ibtQq = (ImageButton) findViewById(R.id.ibt_qq);
        ImageButton ibtWeibo = (ImageButton) findViewById(R.id.ibt_weibo);
        ibtWeixin.setOnClickListener(loginClickListener);
        ibtQq.setOnClickListener(loginClickListener);
        ibtWeibo.setOnClickListener(loginClickListener);
        //隐私政策
        TextView tvbt_privacy = (TextView) findViewById(R.id.tvbt_privacy);
        tvbt_privacy.setOnClickListener(privacyClickListener);
        infoView = (InfoView) findViewById(R.id.infoview);
    }


    /**
     * Reports this screen's resume and pause to the analytics SDK so usage time is counted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Both the QQ and Weibo SDKs return their login results through this callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //qq
        if (requestCode == 11101) {
            // Only request code 11101 is passed to the QQ SDK, which then calls qqListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        // Every result is also offered to the Weibo handler, which calls WeiboAuthCallback when
        // the result is its own.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
