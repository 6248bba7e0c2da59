package com.norvirex.norvirex;

/** The base activity of the screens that show texts in several languages. */
public class MultiLingualBaseActivity extends BaseActivity {
}
