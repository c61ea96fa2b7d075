/*
 * Launch run under Robolectric: resolves the app's launcher activity through the package manager,
 * builds it through setup, waits, renders its decor view at a fixed 1080 by 1920 size into a PNG,
 * and prints the server base, the activity name and the texts that texts() collects. server,
 * waitFor and texts come from JobTest.
 */
package com.sydera.gimeiwallper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: boots the app as the launcher starts it, prints the screen's texts and saves a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives create, start, resume and visible, so the screen exists before it is drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The one-second sleep runs in real time, giving background work a chance before waitFor
        // is called with a condition that holds at once.
        Thread.sleep(1000);
        waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // Measure and layout run explicitly at the bitmap's size, so the drawn view exactly fills
        // the 1080 by 1920 image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Server: " + server.base());
        // These lines are the run's output: the server base, the activity shown and its texts.
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ": " + texts(root));
        System.out.println("Screenshot: target/start-home.png");
    }
}
