package com.norvirex.norvirex;

/** The base of the app's screens: screenshot sharing (ScreenCaptureActivity). */
public class BaseActivity extends ScreenCaptureActivity {
}
