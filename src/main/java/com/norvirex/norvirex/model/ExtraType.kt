package com.norvirex.norvirex.model

/** An extra that a ball can be: its name and its short code (e.g. Wide, WD). */
class ExtraType(val id: Int, val type: String, val code: String)
