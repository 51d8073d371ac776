package me.renrofen.libdata.config;

/**
 * Where libdata's server lives. Plain HTTP, so a run can point it at another machine through the
 * JVM's proxy settings.
 */
public class LibConfig {
    public static String SERVER_URL = "http://api.tomato-share.example/api/";
}
