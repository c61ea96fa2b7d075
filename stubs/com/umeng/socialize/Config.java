package com.umeng.socialize;

/** Stand-in for UMeng share's Config: the debug switch the app sets. */
public class Config {
    public static boolean DEBUG = false;
}
