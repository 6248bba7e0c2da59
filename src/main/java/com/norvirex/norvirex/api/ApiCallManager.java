package com.norvirex.norvirex.api;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/** Enqueues API calls under a tag, so that a screen can cancel its calls by that tag. */
public class ApiCallManager {
    private static final Map<String, Call<?>> CALLS = new HashMap<>();

    /** call may answer any JSON type (e.g. Call<JsonObject>); callback reads it as JSON. */
    @SuppressWarnings("unchecked")
    public static <T extends JsonElement> void enqueue(String tag, Call<T> call, CallbackAdapter callback) {
        synchronized (CALLS) {
            CALLS.put(tag, call);
        }
        call.enqueue((retrofit2.Callback<T>) (Object) callback);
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
}
