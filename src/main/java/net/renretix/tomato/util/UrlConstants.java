/*
 * Addresses of three remote resources: a version text file, an app recommendation text file and a
 * privacy HTML page.
 */
package net.renretix.tomato.util;

public class UrlConstants {

    public static final String VERSION_URL           = "http://support.example/tomato_version.txt";

    public static final String APP_RECOMMEND_URL            = "http://support.example/tomato_app_recommend.txt";

    public static final String PRIVACY_URL            = "http://support.example/tomato_privacy.html";
}
