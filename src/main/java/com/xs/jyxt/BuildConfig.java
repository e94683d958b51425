package com.xs.jyxt;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
