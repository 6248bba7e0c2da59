package com.norvirex.norvirex.api;

public class GlobalConstant {
    /** The server's address: the server stand-in on this machine (see the README). */
    public static final String BASE_URL = "http://127.0.0.1:8765/";
    /** The association that this (white-label) app belongs to. */
    public static final int ASSOCIATION_ID = 1;
}
