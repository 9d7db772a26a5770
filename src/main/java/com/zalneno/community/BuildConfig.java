package com.zalneno.community;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
