/*
 * Builds a text id from the current time as seventeen digits, year down to milliseconds, followed
 * by four random decimal digits, giving a 21-character string. Two ids made in the same
 * millisecond differ only when those random digits do.
 */
package net.renretix.tomato.storage2;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IdGenerator {
    public static final int RANDOM_DIGIT_COUNT = 4;

    public static String generateId(){
        Long tsLong = System.currentTimeMillis();
        Date d = new Date(tsLong);
        String millisecond = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(d);
        for(int index = 0;index < RANDOM_DIGIT_COUNT;index ++){
            millisecond += (int)(Math.random() * 10);
        }
        return millisecond;
    }

    public static String buildDefaultUid(Context context,String s_id){
        return "";
    }
}
