/*
 * String identifiers for a primary and a secondary channel.
 */
package net.renretix.tomato.util;

public class ChannelIds {

    public static final String PRIMARY_ID     = "1";
    public static final String SECONDARY_ID   = "2";
}
