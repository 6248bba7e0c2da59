/*
 * Wraps the envelope of an API answer. The constructor pulls out "data" and, when "page" is a JSON
 * object, builds a Page from it. Callers read the data raw through getData, or as org.json values,
 * which are made by writing the Gson tree back to text and parsing it again. When data has the
 * wrong shape, or fails to parse, they get an empty object or array instead of null.
 */
package com.norvirex.norvirex.api.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A successful API answer: its data (as Gson and org.json values) and its page, if any. */
public class BaseResponse {
    private final JsonElement data;
    private final Page page;

    public BaseResponse(JsonObject envelope) {
        // This is null when the key is absent and JsonNull when it is explicitly null; either way
        // both getJsonObject and getJsonArray return empty values.
        data = envelope.get("data");
        JsonElement p = envelope.get("page");
        // A "page" that is absent, null or not an object leaves page null, so hasPage is false.
        page = p != null && p.isJsonObject() ? new Page(p.getAsJsonObject()) : null;
    }

    public JsonElement getData() {
        return data;
    }

    public JSONObject getJsonObject() {
        try {
            // A data array here yields an empty JSONObject, so an empty result cannot be told
            // apart from data of the wrong shape.
            return data != null && data.isJsonObject() ? new JSONObject(data.toString()) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONArray getJsonArray() {
        try {
            return data != null && data.isJsonArray() ? new JSONArray(data.toString()) : new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public Page getPage() {
        return page;
    }

    public boolean hasPage() {
        return page != null;
    }

    /** Paging: the next page's number (0 after the last page), whether there is one, and the server's time stamps. */
    public static class Page {
        private final Long nextPage;
        private final boolean hasNextPage;
        private final Long datetime;
        private final Long serverdatetime;

        Page(JsonObject page) {
            nextPage = page.has("next_page") && !page.get("next_page").isJsonNull() ? page.get("next_page").getAsLong() : null;
            // For example, next_page 3 gives true, while 0, null or a missing key gives false.
            hasNextPage = nextPage != null && nextPage != 0;
            // Absent time stamps stay null rather than 0.
            datetime = page.has("datetime") ? page.get("datetime").getAsLong() : null;
            serverdatetime = page.has("serverdatetime") ? page.get("serverdatetime").getAsLong() : null;
        }

        public Long getNextPage() {
            return nextPage;
        }

        public boolean getHasNextPage() {
            return hasNextPage;
        }

        /**
         * Returns the same flag as getHasNextPage; there are two names for one value.
         */
        public boolean hasNextPage() {
            return hasNextPage;
        }

        public Long getDatetime() {
            return datetime;
        }

        public Long getServerdatetime() {
            return serverdatetime;
        }
    }
}
