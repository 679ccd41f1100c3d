package com.welberex.tomi3.full;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
