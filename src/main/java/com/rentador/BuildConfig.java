package com.rentador;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
