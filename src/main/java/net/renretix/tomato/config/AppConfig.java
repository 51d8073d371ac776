/*
 * Shared string constants: an app key, a redirect address and an empty string.
 */
package net.renretix.tomato.config;

public interface AppConfig {
    String APP_KEY = "YOUR_SINA_APP_KEY";
    String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";

    String EMPTY = "";
}
