// Stand-in for the Weibo SDK (sign-in and share service, not served by any registry).
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK: the text part of a share.
 */
public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
