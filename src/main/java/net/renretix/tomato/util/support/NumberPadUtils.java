/*
 * Zero-pads integers to a minimum width. padThree(7) gives "007", while 1234 stays unchanged.
 */
package net.renretix.tomato.util.support;

public class NumberPadUtils {
    public static String padThree(int source) {
        return padTo(source, 3);
    }

    public static String padTo(int source, int padLen) {
        return String.format("%0" + padLen + "d", source);
    }
}
