package com.norvirex.norvirex.model

/** A photo of a tournament's gallery, selectable. */
class GalleryModelKt(var url: String?) {
    var isSelected = false
}
