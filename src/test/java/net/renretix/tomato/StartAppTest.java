/*
 * Finds the launcher activity through the package manager instead of naming it, starts it and
 * checks that it is AcMain. It then waits for the list to settle and saves a PNG of the whole
 * window. NATIVE graphics mode is what lets the draw call put real pixels into the bitmap.
 */
package net.renretix.tomato;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the manifest's launcher activity opens in the host, and a picture of its screen is
 * written to the file that -Dscreenshot names (target/home.png by default).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestBase {

    @Test
    public void theLauncherOpensHomeAndItsScreenIsSaved() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The class name from the launch intent is loaded by reflection, so the test follows
        // whatever the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(AcMain.class, home.getClass());
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        // Equal counts mean every adapter item has a laid-out row before the window is drawn.
        waitFor(() -> list.getAdapter().getItemCount() == list.getChildCount());

        View screen = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The parent folder must already exist, or FileOutputStream throws before anything is
        // written.
        File file = new File(System.getProperty("screenshot", "target/home.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}
