package com.norvirex.norvirex.notification

import android.os.Bundle
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R

/** Notification categories settings: only its title here (the first commit has no such screen). */
class NotificationCategoriesActivityKt : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_notification_categories)
    }
}
