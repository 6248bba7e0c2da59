package com.norvirex.norvirex.api;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/** Enqueues API calls under a tag, so that a screen can cancel its calls by that tag. */
public class ApiCallManager {
    private static final Map<String, Call<? extends JsonElement>> CALLS = new HashMap<>();

    public static void enqueue(String tag, Call<? extends JsonElement> call, CallbackAdapter callback) {
        synchronized (CALLS) {
            CALLS.put(tag, call);
        }
        // A call typed by a JsonElement subclass (e.g. JsonObject) still hands its answer to the callback.
        @SuppressWarnings("unchecked") Call<JsonElement> any = (Call<JsonElement>) call;
        any.enqueue(callback);
    }

    public static void cancelCall(String tag) {
        Call<? extends JsonElement> call;
        synchronized (CALLS) {
            call = CALLS.remove(tag);
        }
        if (call != null) {
            call.cancel();
        }
    }
}
