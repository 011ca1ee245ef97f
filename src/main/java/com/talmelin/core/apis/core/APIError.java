package com.talmelin.core.apis.core;

/**
 * A failed API call: the HTTP status (0 when the server could not be reached) and a message.
 */
public class APIError {
    public final int code;
    public final String message;

    public APIError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
