package com.veldarix.planeshoot.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
