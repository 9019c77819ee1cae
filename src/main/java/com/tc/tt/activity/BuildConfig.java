package com.tc.tt.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
