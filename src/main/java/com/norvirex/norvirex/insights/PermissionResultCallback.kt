package com.norvirex.norvirex.insights

/** Hears the answer to a runtime permission request (BaseActivity.checkPermissions). */
interface PermissionResultCallback {
    fun permissionGranted(requestCode: Int)

    fun permissionDenied(requestCode: Int, isPermanentDenied: Boolean)
}
