package net.lorbetro.h5box;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
