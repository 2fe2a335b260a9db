package com.melvivia.fives;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
