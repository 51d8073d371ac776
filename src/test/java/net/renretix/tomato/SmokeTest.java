package net.renretix.tomato;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
        assertNotNull(main.findViewById(R.id.recycler_view));
    }
}
