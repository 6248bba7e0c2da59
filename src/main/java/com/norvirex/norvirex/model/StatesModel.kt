package com.norvirex.norvirex.model

/** A title and its value, one row of a simple list. */
class StatesModel {
    var title: String = ""
    var value: String = ""
}
