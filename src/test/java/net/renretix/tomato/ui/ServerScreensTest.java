/*
 * Runs the screens that read lists and details from the server: help entries, messages and their
 * detail, and the error path when the server cannot be reached. Rows go into the server's tables
 * through server.save before each screen opens. listOf polls until the list has the expected row
 * count, and text reads a TextView under a given parent.
 */
package net.renretix.tomato.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.renretix.tomato.AppTestBase;
import net.renretix.tomato.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.renrofen.libdata.account.AccountUtils;
import me.renrofen.libdata.config.LibConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerScreensTest extends AppTestBase {

    /**
     * Polls the child count because the rows come from a server call and appear only after it
     * returns.
     */
    private static RecyclerView listOf(android.app.Activity activity, int rows) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    private static String text(android.view.View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void helpListsTheServersEntriesForThisAppAndAUsefulVoteReachesIt() throws Exception {
        // Two entries are saved, but only h1, with softCode 1 and platform "31", is expected in
        // the list. h2, with softCode 7 and platform "0", is left out, hence one row.
        server.save("help", new JSONObject().put("id", "h1").put("title", "How to begin").put("detail", "Tap the red icon")
                .put("softCode", 1).put("recordStatus", "0").put("platform", "31").put("sequence", 5)
                .put("useful", 0).put("useless", 0));
        server.save("help", new JSONObject().put("id", "h2").put("title", "Another app").put("detail", "-")
                .put("softCode", 7).put("recordStatus", "0").put("platform", "0").put("sequence", 9)
                .put("useful", 0).put("useless", 0));
        AcHelp help = Robolectric.buildActivity(AcHelp.class).setup().get();
        RecyclerView list = listOf(help, 1);
        assertEquals("How to begin", text(list.getChildAt(0), R.id.tv_title));

        // Tapping the row starts AcHelpDetail, and the test builds it from that intent to see the
        // detail text.
        list.getChildAt(0).performClick();
        Intent detailIntent = shadowOf(help).getNextStartedActivity();
        AcHelpDetail detail = Robolectric.buildActivity(AcHelpDetail.class, detailIntent).setup().get();
        assertEquals("Tap the red icon", text(detail.getWindow().getDecorView(), R.id.tv_help_content));
        detail.findViewById(R.id.itb_useful).performClick();
        // The useful vote reaches the server later, so the count is polled until it goes from 0 to
        // 1.
        waitFor(() -> server.select("select useful from help where id = 'h1'").getJSONObject(0).getLong("useful") == 1);
    }

    @Test
    public void messagesShowReadStateAndTheDetailShowsBodyAndSender() throws Exception {
        // The signed-in user is "reader", and the messageUser rows below are keyed to it.
        AccountUtils.saveAccount(app(), "reader", "team");
        server.save("user", new JSONObject().put("id", "sender").put("nick", "Tomato team").put("avatar", "face"));
        // m1 has createdAt 2000 and m2 has 1000, so m1 "Welcome" is row 0; only m1 has a
        // messageUser row, with status 1.
        server.save("message", new JSONObject().put("id", "m1").put("title", "Welcome").put("createdAt", 2000L).put("userId", "sender"));
        server.save("message", new JSONObject().put("id", "m2").put("title", "Tips").put("createdAt", 1000L).put("userId", "sender"));
        server.save("messageUser", new JSONObject().put("messageId", "m1").put("userId", "reader").put("status", 1));
        server.save("messageDetail", new JSONObject().put("messageId", "m2").put("detail", "Work in tomatoes"));

        AcMsgSys messages = Robolectric.buildActivity(AcMsgSys.class).setup().get();
        RecyclerView list = listOf(messages, 2);
        TextView read = (TextView) list.getChildAt(0).findViewById(R.id.tv_title);
        TextView unread = (TextView) list.getChildAt(1).findViewById(R.id.tv_title);
        assertEquals("Welcome", read.getText().toString());
        // The read message shows gray 0xFF666666, and the unread one the darker 0xFF333333.
        assertEquals(0xFF666666, read.getCurrentTextColor());
        assertEquals(0xFF333333, unread.getCurrentTextColor());

        list.getChildAt(1).performClick();
        AcMsgSysDetail detail = Robolectric.buildActivity(AcMsgSysDetail.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        // The body comes from messageDetail in a separate fetch, so it is polled; the sender's
        // nick comes from the user row.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_message_content).equals("Work in tomatoes"));
        assertEquals("Tomato team", text(detail.getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals("Tips", text(detail.getWindow().getDecorView(), R.id.tv_message_title));
        // m2 had no messageUser row before, so opening its detail must have produced one with
        // status 1.
        assertEquals(1, server.select("select status from messageUser where messageId = 'm2' and userId = 'reader'")
                .getJSONObject(0).getInt("status"));
    }

    @Test
    public void anUnreachableServerGivesTheErrorToast() throws Exception {
        // SERVER_URL is a static field seen by every later test, so it is put back in finally;
        // port 1 on the loopback is expected to refuse the connection.
        String address = LibConfig.SERVER_URL;
        LibConfig.SERVER_URL = "http://127.0.0.1:1/api/";
        try {
            Robolectric.buildActivity(AcHelp.class).setup();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("network error"));
        } finally {
            LibConfig.SERVER_URL = address;
        }
    }
}
