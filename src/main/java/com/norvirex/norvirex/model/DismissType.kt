package com.norvirex.norvirex.model

/** A way a batsman is out: its name and its short code (e.g. Bowled, B). */
class DismissType(val id: Int, val type: String, val code: String)
