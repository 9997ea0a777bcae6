package com.garrelix.mappinparty;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
