/*
 * Renders the launch screen with native graphics so it can be looked at outside the test run. It
 * resolves the activity from the launcher intent, lets pending main-thread work finish, draws the
 * decor view into a bitmap saved as PNG, then walks the view tree printing visible text.
 */
package com.tallerel.okincomfortbed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import bed.BedStandIn;

/**
 * The README's start command, left out of the test run: starts the launcher activity from the
 * manifest's launcher intent, with a bed stand-in nearby, saves target/start.png and prints the
 * texts the screen shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends BedTestBase {

    @Test
    public void start() throws Exception {
        // Constructed only; the reference is not kept.
        new BedStandIn("Bed", "00:11:22:33:44:55", false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Taking the class from the intent follows the manifest instead of naming an activity
        // here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size, which needs the visible() call above.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + ", screen saved to " + png.getAbsolutePath());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // isShown also skips text whose parent is hidden.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, so texts print in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
