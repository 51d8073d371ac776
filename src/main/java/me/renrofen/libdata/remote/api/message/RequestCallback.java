package me.renrofen.libdata.remote.api.message;

import java.util.Map;

import me.renrofen.libdata.error.ApiError;

public interface RequestCallback {
    void onStart(String extra);

    void onFinish(String url, Map<String, Object> data, ApiError error);
}
