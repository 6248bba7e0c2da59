package com.norvirex.norvirex.marketplace.model

import org.json.JSONObject

/** A tag that the server suggests for a post. */
class TagModel(json: JSONObject) {
    var tagName: String? = json.optString("tag_name")
}
