package com.evveza.androidmatkaa;

/**
 * App-wide settings: the SharedPreferences file that holds the signed-in user, and the server's
 * base URL, which every request and attachment path is joined to.
 */
public class constant {
    public static final String prefs = "matkaa_prefs";
    public static final String prefix = "http://localhost:8000/";
}
