/*
 * Fixed names for an app directory, a crash directory and a share image file.
 */
package net.renretix.tomato.util;

public class StoragePaths {

    public static final String      APP_DIR_NAME            = "tomato";

    public static final String      SHARE_PIC_FILE_NAME     = "sharepic.jpg";

    public static final String      CRASH_DIR_NAME          = "crash";
}
