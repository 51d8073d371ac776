/*
 * Turns an axis value into a day label. The value is truncated to an int; it reads "今天" when it
 * equals today's day of month, and otherwise, for example, "15日".
 */
package net.renretix.tomato.util.support;

import java.util.Calendar;

public class DayAxisFormatter implements d.b.a.a.g.e_2 {

    @Override
    public String a(float value, d.b.a.a.e.a axis) {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        int day_value = (int)value;

        if (day_value == today) {
            return "今天";
        }

        return day_value + "日";
    }
}
