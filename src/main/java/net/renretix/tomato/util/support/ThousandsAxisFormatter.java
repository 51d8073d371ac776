/*
 * Formats axis values as whole numbers with default-locale grouping, rounding half-even, so
 * 1234567.5 becomes "1,234,568".
 */
package net.renretix.tomato.util.support;

import java.text.DecimalFormat;

public class ThousandsAxisFormatter implements d.b.a.a.g.e_2 {

    private DecimalFormat formatter = new DecimalFormat("###,###,###,###");

    @Override
    public String a(float value, d.b.a.a.e.a axis) {
        return formatter.format(value);
    }
}
