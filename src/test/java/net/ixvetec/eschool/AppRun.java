/*
 * Starts SplashActivity with a launcher intent, then keeps taking the next activity the app starts
 * and launching it. The loop stops once 8000 ms of wall time pass with no new start. Launching
 * through AppTestCase.launch also hosts SignalRService before each screen. The last screen's
 * window is then drawn into a bitmap and written as a PNG.
 */
package net.ixvetec.eschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import net.ixvetec.eschool.rbs_erp.activities.Shared.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): with the replacement server running, launches SplashActivity as the
 * launcher would and each screen the app starts after it, prints them, and writes a screenshot of
 * the last one. Left out of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun extends AppTestCase {
    @Test
    public void run() throws Exception {
        System.out.println("Replacement server: " + server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Screen: " + screen.getClass().getName());
        // The loop ends at the first wait of 8000 ms in which no start shows up, so the screenshot
        // is of whatever screen was launched last.
        for (Intent next; (next = startedWithin(8000)) != null; ) {
            screen = launch(next);
            System.out.println("Screen: " + screen.getClass().getName());
        }
        View root = screen.getWindow().getDecorView();
        // The qualifier gives a 360x640 dp screen at xhdpi's factor of 2, so the decor view is
        // sized in pixels from that screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Making the path absolute means getParentFile is never null here and the printed path is
        // a full one.
        File png = new File("target/app-run/" + screen.getClass().getSimpleName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Polls against a wall-clock deadline. Each pass runs the main looper's due tasks so that
     * answers delivered from Volley's threads are handled. It then takes the next started intent,
     * or returns null when the deadline passes with none.
     */
    private static Intent startedWithin(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }
}
