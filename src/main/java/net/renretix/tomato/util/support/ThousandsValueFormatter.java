/*
 * Formats value labels as whole numbers grouped by thousands, so 12345.4 becomes "12,345". The
 * entry, the index and the handler are not used.
 */
package net.renretix.tomato.util.support;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class ThousandsValueFormatter implements d.b.a.a.g.g {
    private DecimalFormat formatter = new DecimalFormat("###,###,###,###");

    @Override
    public String b(float value, Entry entry, int dataSetIndex, d.b.a.a.n.l viewPortHandler) {
        return formatter.format(value);
    }
}
