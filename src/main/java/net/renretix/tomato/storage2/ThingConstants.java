/*
 * Shared status codes: 0 means an active row and a synced state, 1 a deleted row and a pending
 * sync; text column defaults are "0".
 */
package net.renretix.tomato.storage2;

public class ThingConstants {
    public static final Integer RECORD_ACTIVE = 0,RECORD_DELETED = 1;
    public static final Integer SYNC_SYNCED = RECORD_ACTIVE,SYNC_PENDING = RECORD_DELETED;

    public static final String DEFAULT_TEXT_ZERO = "0",DEFAULT_NUMBER_ZERO = "0";
}
