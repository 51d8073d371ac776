package me.renrofen.libdata.remote.api.update;

import android.content.Context;

import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.remote.ApiClient;
import me.renrofen.libdata.remote.api.message.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes one entity into its server table.
 */
public class UpdateApi {
    private UpdateApi() {
    }

    public static UpdateApi getInstance(Context context) {
        return new UpdateApi();
    }

    public void update(final RequestCallback callback, final String pageId, final Object entity) {
        JSONObject body;
        try {
            body = new JSONObject().put("table", ThingRepository.tableName(entity.getClass()))
                                   .put("row", ApiClient.toJson(entity));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ApiClient.postAsync("update", body, new ApiClient.Answer() {
            @Override
            public void onAnswer(Object data, ApiError error) {
                if (callback != null) {
                    callback.onFinish(pageId, null, error);
                }
            }
        });
    }
}
