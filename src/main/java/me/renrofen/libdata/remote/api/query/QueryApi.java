package me.renrofen.libdata.remote.api.query;

import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.renrofen.libdata.error.ApiError;
import me.renrofen.libdata.remote.ApiClient;

import org.json.JSONObject;

/**
 * Queries a server table. The request map names the table and holds where (with a raw SQL
 * condition under "_raw"), orderBy, start and length.
 */
public class QueryApi {
    private QueryApi() {
    }

    public static QueryApi getInstance(Context context) {
        return new QueryApi();
    }

    public <T> void query(final QueryCallback<List<T>> callback, final String pageId, final Class<T> type,
                          Map<String, Object> requestMap) {
        callback.onStart(pageId);
        ApiClient.postAsync("query", new JSONObject(requestMap), new ApiClient.Answer() {
            @Override
            public void onAnswer(Object data, ApiError error) {
                if (error != null) {
                    callback.onResult(pageId, error.getCode(), null, error);
                    return;
                }
                JSONObject tables = (JSONObject) data;
                Iterator<String> names = tables.keys();
                callback.onResult(pageId, 0, ApiClient.fromJson(tables.optJSONArray(names.next()), type), null);
            }
        });
    }
}
