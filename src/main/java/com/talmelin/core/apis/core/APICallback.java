package com.talmelin.core.apis.core;

/**
 * The end of an API call, run on the main thread: the parsed answer (of type T) or the error.
 */
public interface APICallback<T> {
    void onSuccess(APIResponse<?> response);

    void onError(APIError error);
}
