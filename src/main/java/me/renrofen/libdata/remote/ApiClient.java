/*
 * Does the server round trip for the other classes. post sends a JSON POST with OkHttp, reads the
 * whole answer, and returns only its data part. A failed call, an unreadable answer or a nonzero
 * code becomes an ApiError instead. postAsync runs post on a shared thread pool and hands the
 * outcome to the main thread. background and onMain expose that pool and handler, so RealtimeSync
 * follows the same thread rules. toJson and fromJson use ThingRepository.fields, so JSON keys
 * match the database column names.
 */
package me.renrofen.libdata.remote;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.renrofen.libdata.config.LibConfig;
import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.error.ApiError;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The remote calls' common part: a JSON POST to libdata's server, answered as
 * {"code": 0, "data": ..., "message": ...}, and the entity to JSON mapping by field name.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One OkHttp client is shared by every call, so they share its connections.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * A cached pool creates threads as needed, so concurrent posts don't wait for each other,
     * unlike ThingRepository's single worker.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts body to the server path and gives the answer's data; a failed call or a code other
     * than 0 throws.
     */
    public static Object post(String path, JSONObject body) throws ApiError {
        // The path is appended to LibConfig.SERVER_URL as is, with no slash added.
        Request request = new Request.Builder().url(LibConfig.SERVER_URL + path)
                .post(RequestBody.create(JSON, body.toString())).build();
        String text;
        // try-with-resources closes the response after its body is read. The HTTP status is not
        // examined; only the JSON code decides success.
        try (Response response = client.newCall(request).execute()) {
            text = response.body().string();
        } catch (Exception e) {
            // Any failure to get or read the response, including a missing body, is reported with
            // CODE_NETWORK.
            throw new ApiError(ApiError.CODE_NETWORK, "network error: " + e.getMessage());
        }
        try {
            JSONObject answer = new JSONObject(text);
            // An answer without a code counts as -2 and fails. For example, {"data": 1} throws
            // ApiError(-2, "server error").
            int code = answer.optInt("code", -2);
            if (code != 0) {
                throw new ApiError(code, answer.optString("message", "server error"));
            }
            // The data value can be an object, an array or a plain value, and is null when absent.
            return answer.opt("data");
        } catch (ApiError e) {
            // Rethrown so the generic catch below does not rewrap the server's code as -2.
            throw e;
        } catch (Exception e) {
            // Text that is not a JSON object also ends as code -2.
            throw new ApiError(-2, "bad answer: " + e.getMessage());
        }
    }

    /**
     * Answer of postAsync, on the main thread.
     */
    public interface Answer {
        void onAnswer(Object data, ApiError error);
    }

    /**
     * post on a background thread, answered on the main thread.
     */
    public static void postAsync(final String path, final JSONObject body, final Answer answer) {
        background(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                ApiError error = null;
                try {
                    data = post(path, body);
                } catch (ApiError e) {
                    error = e;
                }
                final Object result = data;
                final ApiError failure = error;
                // The result is always posted; a null Answer is checked on the main thread and
                // simply not called.
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null) {
                            answer.onAnswer(result, failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs work on the same shared pool that postAsync uses.
     */
    public static void background(Runnable work) {
        executor.execute(work);
    }

    /**
     * Queues work on the main thread's looper; it never runs inline.
     */
    public static void onMain(Runnable work) {
        mainHandler.post(work);
    }

    public static JSONObject toJson(Object entity) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : ThingRepository.fields(entity.getClass())) {
                Object value = field.get(entity);
                // A null field is written as JSONObject.NULL so that its key is still present. An
                // EtTomato with only uuid set gives 12 keys, 11 of them null.
                json.put(field.getName(), value == null ? JSONObject.NULL : value);
            }
        } catch (Exception e) {
            // Reflection failures are wrapped in an unchecked exception, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        try {
            // Needs the class's no-argument constructor.
            T entity = type.newInstance();
            for (Field field : ThingRepository.fields(type)) {
                // A missing or null key leaves that field null, so a partial answer gives a partly
                // filled entity.
                if (!json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                // The field's declared type picks the JSON getter; fields other than Long and
                // Integer are read as strings.
                if (field.getType() == Long.class) {
                    field.set(entity, json.getLong(field.getName()));
                } else if (field.getType() == Integer.class) {
                    field.set(entity, json.getInt(field.getName()));
                } else {
                    field.set(entity, json.getString(field.getName()));
                }
            }
            return entity;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> List<T> fromJson(JSONArray array, Class<T> type) {
        List<T> list = new ArrayList<>();
        // A null array gives an empty list. An element that is not an object reaches fromJson as
        // null, which throws IllegalStateException when the type has fields.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(fromJson(array.optJSONObject(i), type));
        }
        return list;
    }
}
