// Stand-in for the Weibo SDK (sign-in and share service, not served by any registry).
package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK: the picture of a share, by file path.
 */
public class ImageObject {
    public String imagePath;
}
