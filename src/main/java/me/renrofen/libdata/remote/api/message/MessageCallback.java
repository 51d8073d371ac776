package me.renrofen.libdata.remote.api.message;

import java.util.List;
import java.util.Map;

import me.renrofen.libdata.error.ApiError;

public interface MessageCallback {
    void onStart(String pageId);

    void onResult(String pageId, int code, Map<String, List<Object>> data, ApiError error);
}
