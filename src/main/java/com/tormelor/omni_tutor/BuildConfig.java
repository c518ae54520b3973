package com.tormelor.omni_tutor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
