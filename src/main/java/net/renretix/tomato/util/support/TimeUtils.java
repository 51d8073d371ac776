/*
 * Time helpers: a clock scaled by TIME_SCALE, formatted timestamps and ranges, minute spans, a
 * start-time estimate and a same-day test. The formatters, minutesBetween and isSameDay take plain
 * milliseconds. estimateMidpoint compares against nowScaled, so it works in that scaled unit.
 */
package net.renretix.tomato.util.support;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static long  TIME_SCALE = 10000L;

    /**
     * Milliseconds multiplied by 10000.
     */
    public static long nowScaled() {
        return System.currentTimeMillis() * TIME_SCALE;
    }

    /**
     * 获取当前时间格式化单元
     * @return 返回格式化时间
     */
    public static String getCurrentTimestamp() {
        Date date=new Date();
        // Uses the default time zone and locale, with millisecond precision and a new formatter on
        // each call.
        String tampstr= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
        return tampstr;
    }

    /**
     * 人机交流提示文本
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 格式化文本
     */
    public static String formatRange(long startTime, long endTime) {
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        String minStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(startDate);
        // The end shows only hours and minutes, giving "yyyy-MM-dd HH:mm~HH:mm".
        String timeStr = new SimpleDateFormat("HH:mm").format(endDate);
        return minStr + "~" + timeStr;
    }

    /**
     * 计算时间差
     * @param startTime  开始时间
     * @param endTime   结束时间
     * @return  分钟
     */
    public static int minutesBetween(long startTime, long endTime) {
        long spanTime = endTime - startTime;
        // Integer division truncates, so 150,000 ms gives 2. An end before the start gives a
        // negative count. Math.round only converts the long to int, by way of float.
        long minute = spanTime / (1000 * 60);
        return Math.round(minute);
    }

    /**
     * 根据时间设置判断合理的时间
     * @param preferStartTime   设置开始时间
     * @param preferEndTime     设置结束时间
     * @return 最合理的时间
     */
    public static long estimateMidpoint(long preferStartTime, long preferEndTime) {
        // Inputs are read in the scaled unit, and 0 marks a missing bound.
        if (preferStartTime == 0 || preferEndTime == 0) {
            if (preferStartTime == 0) {
                // 3000 × 10 × TIME_SCALE is 300,000,000 scaled units, that is 30,000 ms. The start
                // becomes the earlier of end plus 30 seconds and now. With both bounds at 0, the
                // result is 300,000,000.
                long end = preferEndTime + TIME_SCALE * 3000l * 10;
                long nowScaled = nowScaled();
                if (end > nowScaled) {
                    preferStartTime = nowScaled;
                } else {
                    preferStartTime = end;
                }
            } else {
                // 1800 × 1000 ms is 30 minutes in scaled units, taken off the given start.
                preferStartTime = preferStartTime - TIME_SCALE * 1800l * 1000;
            }
        } else {
            // Both bounds set: the midpoint, so 100 and 300 give 200.
            preferStartTime = (preferStartTime + preferEndTime) / 2;
        }
        return preferStartTime;
    }

    /**
     * 是否同一天
     * @param existTime 存在的时间
     * @return true，表示同一天。false表示不同天
     */
    public static boolean isSameDay(long existTime) {
        // Compares year and day of year in the default time zone. existTime is plain milliseconds,
        // not scaled.
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowDay = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(existTime);

        int existYear = calendar.get(Calendar.YEAR);
        int existDay = calendar.get(Calendar.DAY_OF_YEAR);

        return (nowYear == existYear) && (nowDay == existDay);
    }
}
