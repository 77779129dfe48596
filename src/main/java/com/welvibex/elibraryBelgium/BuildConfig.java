package com.welvibex.elibraryBelgium;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
