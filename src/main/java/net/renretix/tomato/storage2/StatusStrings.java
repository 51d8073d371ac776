/*
 * String codes for a row's sync state, plus an SQL-ready list of them and two Integer flags for
 * done versus pending.
 */
package net.renretix.tomato.storage2;

public class StatusStrings {
    public static final String SYNC_NONE = "0";
    public static final String SYNC_ADDED = "1";
    public static final String SYNC_UPDATED = "2";
    public static final String SYNC_DELETED = "3";
    public static final String SYNC_CONFLICT = "4";
    /**
     * Builds a parenthesized list of single-quoted codes for an SQL IN clause; besides the named
     * codes it also contains '5'.
     */
    public static final String SYNC_STATUS_LIST = "('" + SYNC_ADDED + "','" + SYNC_UPDATED + "','" + SYNC_DELETED + "','" + SYNC_CONFLICT + "','5','" + SYNC_NONE + "')";
    public static final Integer SYNC_DONE = 1;
    public static final Integer SYNC_PENDING = 0;
}
