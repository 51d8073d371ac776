/*
 * Exercises the sign-in screen AcLogin. A provider button starts the provider's screen for a
 * result; the test answers it, and the app then signs in on the local server, saves the account
 * and opens AcMain. The helpers answer and signInWithQq do that round trip. The tests then read
 * the local store through things and the server's tables through server.select. They also cover
 * moving rows from the older DAOs into ThingRepository, the Weibo and Weixin paths, and the
 * privacy page.
 */
package net.renretix.tomato.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.renretix.tomato.AcMain;
import net.renretix.tomato.AppTestBase;
import net.renretix.tomato.R;
import net.renretix.tomato.storage.prefs.LaunchPrefs;
import net.renretix.tomato.storage2.ThingDaoImpl;
import net.renretix.tomato.storage2.TomatoDao;
import net.renretix.tomato.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.renrofen.libdata.account.AccountUtils;
import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.entity.tomato.EtTomato;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * Polls rather than reading once, since the toast appears only after the sign-in work
     * completes.
     */
    private static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Taps a sign-in button and answers the provider's screen that it opened.
     */
    private static void answer(AcLogin login, int button, int resultCode, Intent data) {
        login.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(login);
        // Takes the intent the button started for a result and answers it through the shadow,
        // which calls the activity's onActivityResult with that request code.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, resultCode, data);
    }

    private static void signInWithQq(AcLogin login, String openId) throws Exception {
        // The answer is the JSON the sign-in code reads from the "response" extra, with ret 0 and
        // a fixed openid so each test can find its own userSns row.
        JSONObject response = new JSONObject().put("ret", 0).put("openid", openId).put("access_token", "token")
                .put("expires_in", "7776000").put("nickname", "Ann").put("figureurl_qq_1", "face")
                .put("province", "P").put("city", "C").put("gender", "f");
        answer(login, R.id.ibt_qq, Activity.RESULT_OK, new Intent().putExtra("response", response.toString()));
        waitForToast(app().getString(R.string.tip_login_sucess));
        // Sign-in ends by starting AcMain, which is checked as the next started activity.
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(AcMain.class.getName(), home.getComponent().getClassName());
    }

    private static List<EtTomatoThing> things(String sql, String... args) {
        return ThingRepository.getInstance(app()).rawQuery(EtTomatoThing.class, sql, args, false, null);
    }

    @Test
    public void qqSignsInOnTheServerThenCreatesTheDefaultTasksAndOpensHome() throws Exception {
        AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
        // A cancelled result gives the oath_canceled toast at once, with no wait needed.
        answer(login, R.id.ibt_qq, Activity.RESULT_CANCELED, null);
        assertEquals(app().getString(R.string.oath_canceled), ShadowToast.getTextOfLatestToast());

        signInWithQq(login, "qq-open-id-1");

        // The account saved by sign-in holds a non-empty user id, and the server rows below are
        // matched against it.
        String userId = AccountUtils.getUserId(app());
        assertFalse(userId.isEmpty());
        // The userSns row linking the openid to that user id is already there when sign-in reports
        // success. The userDevice row and the four default things with uuids '0', '2', '3' and '4'
        // appear later, so those are polled.
        assertEquals(1, server.select("select * from userSns where openId = 'qq-open-id-1' and userId = ?", userId).length());
        waitFor(() -> server.select("select * from userDevice where userId = ?", userId).length() == 1);
        waitFor(() -> things("select * from tomatoThing where uuid in ('0', '2', '3', '4')").size() == 4);
    }

    @Test
    public void theOldDatabaseMovesIntoTheNewStoreBeforeHomeOpens() throws Exception {
        // Rows are written through the older ThingDaoImpl and TomatoDao, keyed by "old-thing-1".
        ContentValues thing = new ContentValues();
        thing.put(ThingDaoImpl.ThingTable.UID_COLUMN, "old-thing-1");
        thing.put(ThingDaoImpl.ThingTable.CONTENT_COLUMN, "old task");
        thing.put(ThingDaoImpl.ThingTable.ORDER_COLUMN, 12345L);
        new ThingDaoImpl(app(), null).insert(thing, false);
        ContentValues tomato = new ContentValues();
        tomato.put(TomatoDao.TomatoColumns.THING_UID, "old-thing-1");
        tomato.put(TomatoDao.TomatoColumns.TOMATO_TYPE, 1);
        tomato.put(TomatoDao.TomatoColumns.TOMATO_STATUS, 1);
        tomato.put(TomatoDao.TomatoColumns.BEGIN_TIME, 5000L);
        tomato.put(TomatoDao.TomatoColumns.END_TIME, 9000L);
        new TomatoDao(app(), null).insert(tomato, false);
        // The launch init step is stored as 1 before sign-in; commit writes it synchronously, so
        // it is in place when AcLogin starts.
        app().getSharedPreferences(LaunchPrefs.FILE, 0).edit().putInt(LaunchPrefs.KEY_INIT_STEP, 1).commit();

        signInWithQq(Robolectric.buildActivity(AcLogin.class).setup().get(), "qq-open-id-2");

        // The moved thing is found by its content, not by the old uid, and its tomato by the moved
        // thing's uuid. The checks run right after signInWithQq returns, so the move has finished
        // by the time home opens. ORDER_COLUMN 12345 becomes sequence 12345, and END_TIME 9000
        // becomes endTime 9000.
        List<EtTomatoThing> moved = things("select * from tomatoThing where content = ?", "old task");
        assertEquals(1, moved.size());
        assertEquals(Long.valueOf(12345L), moved.get(0).getSequence());
        List<EtTomato> tomatoes = ThingRepository.getInstance(app()).rawQuery(EtTomato.class,
                "select * from tomato where thingUuid = ?", new String[]{moved.get(0).getUuid()}, false, null);
        assertEquals(1, tomatoes.size());
        assertEquals(Long.valueOf(9000L), tomatoes.get(0).getEndTime());
    }

    @Test
    public void weiboAndWeixinAnswersReachTheirPaths() throws Exception {
        AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
        // Weibo answers through extras: a cancel gives oath_canceled, and an OK result carries
        // uid, access_token and expires_in.
        answer(login, R.id.ibt_weibo, Activity.RESULT_CANCELED, null);
        assertEquals(app().getString(R.string.oath_canceled), ShadowToast.getTextOfLatestToast());
        answer(login, R.id.ibt_weibo, Activity.RESULT_OK, new Intent().putExtra("uid", "weibo-uid")
                .putExtra("access_token", "token").putExtra("expires_in", "3600"));
        // The user info comes from Weibo's own host, which is out of reach here.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(app().getString(R.string.oath_getuserinfo_error)));
        // Even though the user-info fetch fails, the uid from the answer is already stored in the
        // SDK's preferences file.
        assertEquals("weibo-uid", app().getSharedPreferences("com_weibo_sdk_android", 0).getString("uid", null));

        // Without a Weixin client on the host, the button only shows weixin_not_install.
        login.findViewById(R.id.ibt_weixin).performClick();
        assertEquals(app().getString(R.string.weixin_not_install), ShadowToast.getTextOfLatestToast());

        // The Weixin reply is fed straight to WXEntryActivity.onResp. A denied auth finishes it
        // and starts AcLogin, and building AcLogin from that intent shows oath_deny.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry.onResp(denied);
        assertTrue(entry.isFinishing());
        Robolectric.buildActivity(AcLogin.class, shadowOf(entry).getNextStartedActivity()).setup();
        assertEquals(app().getString(R.string.oath_deny), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePrivacyLinkOpensThePageUnderItsTitle() {
        AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
        login.findViewById(R.id.tvbt_privacy).performClick();
        // The page activity is built from the intent the link started, so its title and URL come
        // through that intent.
        AcWebContainer page = Robolectric.buildActivity(AcWebContainer.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_win_title)).getText().toString());
        assertEquals("http://privacy.example/tomato_privacy.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
