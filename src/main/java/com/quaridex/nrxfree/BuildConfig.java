package com.quaridex.nrxfree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
