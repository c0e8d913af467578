package com.dratatec;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
