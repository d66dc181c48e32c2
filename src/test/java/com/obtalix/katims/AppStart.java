/*
 * Launches the app as a device would, by asking the package manager for the package's launcher
 * activity, after TestServer has started so the first screen's requests get answers. The activity
 * is built and set up, and its decor view is drawn into an ARGB bitmap and written as PNG. The
 * visible non-empty texts are then printed depth first.
 */
package com.obtalix.katims;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host (not a test; the README's start command runs it): the stub server,
 * then the manifest's launcher activity; saves what the screen shows to target/start.png and
 * prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("stub server at " + TestServer.get().baseUrl());
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match. get(0) throws if the manifest declares no launcher activity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(type, main).setup().get();
        View v = a.getWindow().getDecorView();
        // Uses the decor view's size after setup laid it out. createBitmap throws on a zero width
        // or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // A relative path, resolved against the working directory, so the target directory must
        // already exist or the stream fails to open.
        try (FileOutputStream o = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("started " + type.getName() + ", screen saved to app/target/start.png; texts:");
        printTexts(v);
    }

    private static void printTexts(View v) {
        // Skips hidden and empty TextViews, then visits every child in order, so the texts print
        // in layout order.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
