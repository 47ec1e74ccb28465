package com.g5e.pilotbrothers1.full;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
