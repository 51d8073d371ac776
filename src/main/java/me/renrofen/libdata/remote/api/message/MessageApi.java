package me.renrofen.libdata.remote.api.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.account.AccountUtils;
import me.renrofen.libdata.entity.message.EtMessage;
import me.renrofen.libdata.entity.message.EtMessageDetail;
import me.renrofen.libdata.entity.message.EtMessageUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.remote.ApiClient;

import org.json.JSONObject;

/**
 * System messages of the signed-in user.
 */
public class MessageApi {
    private final Context context;

    private MessageApi(Context context) {
        this.context = context;
    }

    public static MessageApi getInstance(Context context) {
        return new MessageApi(context.getApplicationContext());
    }

    /**
     * Messages created from from to to, with the user's read states: {"message": [...],
     * "messageUser": [...]}.
     */
    public void fetchMessages(long from, long to, final String pageId, final MessageCallback callback) {
        callback.onStart(pageId);
        Map<String, Object> body = body();
        body.put("from", from);
        body.put("to", to);
        ApiClient.postAsync("messages", new JSONObject(body), new ApiClient.Answer() {
            @Override
            public void onAnswer(Object data, ApiError error) {
                if (error != null) {
                    callback.onResult(pageId, error.getCode(), null, error);
                    return;
                }
                JSONObject json = (JSONObject) data;
                Map<String, List<Object>> result = new HashMap<>();
                result.put("message", new ArrayList<Object>(ApiClient.fromJson(json.optJSONArray("message"), EtMessage.class)));
                result.put("messageUser", new ArrayList<Object>(ApiClient.fromJson(json.optJSONArray("messageUser"), EtMessageUser.class)));
                callback.onResult(pageId, 0, result, null);
            }
        });
    }

    /**
     * The message's body and sender; the server marks it read and answers the user's state.
     */
    public void loadMessageDetail(EtMessage message, EtMessageUser messageUser, final String tag,
                                  final RequestCallback callback) {
        callback.onStart(tag);
        Map<String, Object> body = body();
        body.put("messageId", message.getId());
        ApiClient.postAsync("messageDetail", new JSONObject(body), new ApiClient.Answer() {
            @Override
            public void onAnswer(Object data, ApiError error) {
                Map<String, Object> result = new HashMap<>();
                if (error == null) {
                    JSONObject json = (JSONObject) data;
                    putIfPresent(result, json, "messageUser", EtMessageUser.class);
                    putIfPresent(result, json, "messageDetail", EtMessageDetail.class);
                    putIfPresent(result, json, "user", EtUser.class);
                }
                callback.onFinish(tag, result, error);
            }
        });
    }

    private static void putIfPresent(Map<String, Object> result, JSONObject json, String key, Class<?> type) {
        if (json.optJSONObject(key) != null) {
            result.put(key, ApiClient.fromJson(json.optJSONObject(key), type));
        }
    }

    private Map<String, Object> body() {
        Map<String, Object> body = new HashMap<>();
        body.put("userId", AccountUtils.getUserId(context));
        return body;
    }
}
