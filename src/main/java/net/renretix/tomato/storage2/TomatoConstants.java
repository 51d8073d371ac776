/*
 * Integer codes for the tomato table's type, status and quality columns, and the default values
 * that TomatoDao's CREATE_TABLE_SQL uses for them.
 */
package net.renretix.tomato.storage2;

public class TomatoConstants {
    public static final Integer END_TIME_DEFAULT = 0;

    public static final Integer STATUS_FINISHED = 1;//正常完成
    public static final Integer STATUS_INTERRUPTED = 2;//中断

    /**
     * Several names share one value: STATUS_DEFAULT and QUALITY_DEFAULT are 0, TYPE_WORK is 1 and
     * TYPE_SHORT_REST is 2, so a type column and a status column can hold the same number with
     * different meanings.
     */
    public static final Integer STATUS_DEFAULT = END_TIME_DEFAULT;
    public static final Integer TYPE_WORK = STATUS_FINISHED;
    public static final Integer TYPE_SHORT_REST = STATUS_INTERRUPTED;
    public static final Integer TYPE_LONG_REST = 3;


    public static final Integer QUALITY_DEFAULT = STATUS_DEFAULT;
    public static final Integer TYPE_WORK_DEFAULT = TYPE_WORK;
    public static final Integer TYPE_SHORT_REST_DEFAULT = TYPE_SHORT_REST;
    public static final Integer TYPE_LONG_REST_DEFAULT = TYPE_LONG_REST;


    public static final Integer QUALITY_HIGH = 4;
    public static final Integer QUALITY_MAX = 5;

}
