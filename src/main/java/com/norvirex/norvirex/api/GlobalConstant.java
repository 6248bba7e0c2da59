package com.norvirex.norvirex.api;

public class GlobalConstant {
    /** The server's address: the server stand-in on this machine (see the README). */
    public static final String BASE_URL = "http://127.0.0.1:8765/";
    /** The association that this (white-label) app belongs to. */
    public static final int ASSOCIATION_ID = 1;
    /** The MQTT broker's address (live match events and insights): the stand-in's broker on this machine. */
    public static final String MQTT_URL = "tcp://127.0.0.1:1883";
}
