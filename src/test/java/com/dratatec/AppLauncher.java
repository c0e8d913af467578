package com.dratatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the shop server stand-in, then the launcher activity, following the activities it
 * starts until the home screen is up; prints the texts on screen and writes target/screenshots/home.png
 * (a screen tall enough for the whole home page).
 * Run with: mvn -q test -Dtest=AppLauncher (surefire's own patterns skip this class).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1700dp-mdpi")
public class AppLauncher {
    @BeforeClass
    public static void server() {
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void start() throws Exception {
        Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Activity home = Pump.next(first, 20000);
        // Robolectric only records the push registration service the home screen starts; run it as the host would.
        Robolectric.buildService(GCMIntentService.class, shadowOf(home.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        Pump.settle(6000);
        View decor = home.getWindow().getDecorView();
        System.out.println("Screen: " + home.getClass().getSimpleName() + " \"" + home.getTitle() + "\"");
        for (String text : Pump.texts(decor)) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("basedir", "."), "target/screenshots");
        dir.mkdirs();
        File png = new File(dir, "home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
