package com.norvirex.norvirex.model

import org.json.JSONObject

/** A question of an FAQ list with its answer. */
class FaqsQueAnsModel(json: JSONObject?) {
    val question: String? = json?.optString("question")
    val answer: String? = json?.optString("answer")
}
