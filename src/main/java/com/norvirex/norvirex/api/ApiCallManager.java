package com.norvirex.norvirex.api;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/** Enqueues API calls under a tag, so that a screen can cancel its calls by that tag. */
public class ApiCallManager {
    private static final Map<String, Call<?>> CALLS = new HashMap<>();

    /** Takes a call of any JSON answer type (JsonElement or JsonObject): the callback reads both. */
    @SuppressWarnings("unchecked")
    public static void enqueue(String tag, Call<? extends JsonElement> call, CallbackAdapter callback) {
        synchronized (CALLS) {
            CALLS.put(tag, call);
        }
        ((Call<JsonElement>) call).enqueue(callback);
    }

    public static void cancelCall(String tag) {
        Call<?> call;
        synchronized (CALLS) {
            call = CALLS.remove(tag);
        }
        if (call != null) {
            call.cancel();
        }
    }

    /** Cancels the call under tag; its callback hears of it (onFailure, with the call cancelled). */
    public static void forceCancelCall(String tag) {
        cancelCall(tag);
    }
}
