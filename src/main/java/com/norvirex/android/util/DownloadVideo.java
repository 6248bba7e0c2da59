package com.norvirex.android.util;

/** A video being downloaded: where its file is written. */
public class DownloadVideo {
    public String fileOutPath;
}
