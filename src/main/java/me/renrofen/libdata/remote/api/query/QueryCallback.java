package me.renrofen.libdata.remote.api.query;

import me.renrofen.libdata.error.ApiError;

public interface QueryCallback<T> {
    void onStart(String pageId);

    void onResult(String pageId, int code, T data, ApiError error);
}
