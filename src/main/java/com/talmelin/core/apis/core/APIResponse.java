package com.talmelin.core.apis.core;

/**
 * A successful API answer: the body parsed from JSON.
 */
public class APIResponse<T> {
    private final T response;

    public APIResponse(T response) {
        this.response = response;
    }

    public T getResponse() {
        return response;
    }
}
