/*
 * Holds an API failure's code and message, built directly or from an error envelope through from,
 * and prints them as "code: message".
 */
package com.norvirex.norvirex.api.response;

import com.google.gson.JsonObject;

/** An API error: the error envelope's code and message. */
public class ErrorResponse {
    private final int code;
    private final String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ErrorResponse from(JsonObject envelope) {
        // A missing "code" becomes -1 and a missing "message" an empty string; for example,
        // {"code":404} prints as "404: ".
        int code = envelope.has("code") ? envelope.get("code").getAsInt() : -1;
        String message = envelope.has("message") ? envelope.get("message").getAsString() : "";
        return new ErrorResponse(code, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
