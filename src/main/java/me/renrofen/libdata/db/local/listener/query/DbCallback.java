package me.renrofen.libdata.db.local.listener.query;

import me.renrofen.libdata.error.ApiError;

/**
 * Answer of an asynchronous call, delivered on the main thread; error is null on success.
 */
public interface DbCallback<T> {
    void onResult(T data, ApiError error);
}
