package com.dorlalor.business;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
