/*
 * Runs the app's launcher activity, LanguageActivity, under Robolectric and saves what it draws as
 * a PNG. The qualifiers fix the screen at 360x640 dp extra-high density, and native graphics mode
 * makes the drawing real pixels, so the image shows the laid-out screen.
 */
package com.bradetro.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the stand-in server, the Application, then the launcher activity under
 * Robolectric, and a screenshot of its screen in target/start.png. Run only by the start command,
 * not by `mvn test`.
 */
@RunWith(StandInServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Draws the whole window, decor included, into an ARGB bitmap of the decor view's size. The
     * view must already be laid out, since a zero width or height makes createBitmap throw.
     */
    static void screenshot(Activity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        // setup drives the activity through create, start and resume and makes its window visible,
        // so the decor view is measured before it is drawn.
        Activity launcher = Robolectric.buildActivity(LanguageActivity.class).setup().visible().get();
        screenshot(launcher, "target/start.png");
        System.out.println("Started " + launcher.getClass().getSimpleName() + "; its screen is in target/start.png");
    }
}
