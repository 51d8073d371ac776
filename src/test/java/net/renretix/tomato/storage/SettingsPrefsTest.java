/*
 * Checks the duration, alert, screen-on and ringtone defaults of SettingsPrefs, and that saving
 * under the duration keys and calling setAlertRing change what the getters return.
 */
package net.renretix.tomato.storage;

import net.renretix.tomato.AppTestBase;
import net.renretix.tomato.storage.prefs.SettingsPrefs;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SettingsPrefsTest extends AppTestBase {

    @Test
    public void durationsHaveTheSettingsScreensDefaultsAndFollowItsKeys() {
        // Type 1 reads duration.work, 2 duration.short.rest and 3 duration.long.rest; values are
        // stored in minutes, so the default 30 comes back as 1,800,000 ms.
        assertEquals(30 * 60000L, SettingsPrefs.getDurationMillis(app(), 1));
        assertEquals(5 * 60000L, SettingsPrefs.getDurationMillis(app(), 2));
        assertEquals(20 * 60000L, SettingsPrefs.getDurationMillis(app(), 3));
        assertArrayEquals(new boolean[]{true, true}, SettingsPrefs.getAlertStates(app()));
        assertFalse(SettingsPrefs.isScreenOn(app()));
        assertEquals("", SettingsPrefs.getRingTone(app()));

        // After 25 is saved under duration.work, getDurationMillis(app, 1) returns 25 × 60000 =
        // 1,500,000.
        SettingsPrefs.saveInt(app(), "duration.work", 25);
        SettingsPrefs.saveInt(app(), "duration.short.rest", 3);
        SettingsPrefs.saveInt(app(), "duration.long.rest", 15);
        // Only the first alert flag follows setAlertRing; the second stays true.
        SettingsPrefs.setAlertRing(app(), false);
        assertEquals(25 * 60000L, SettingsPrefs.getDurationMillis(app(), 1));
        assertEquals(3 * 60000L, SettingsPrefs.getDurationMillis(app(), 2));
        assertEquals(15 * 60000L, SettingsPrefs.getDurationMillis(app(), 3));
        assertArrayEquals(new boolean[]{false, true}, SettingsPrefs.getAlertStates(app()));
    }
}
