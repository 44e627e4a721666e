package com.jalrario.shearersupply;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
