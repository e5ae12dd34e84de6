/*
 * Resolves the launcher activity through the package manager rather than naming a class, builds it
 * with the launch intent and lets its timers run for five seconds. Then it taps the logo, builds
 * whatever activity that tap started and captures both screens. Native graphics mode and the fixed
 * size qualifiers give real pixels at a set size, so the decor view has a nonzero size to draw
 * into a bitmap.
 */
package jp.co.garnorex.banbanapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as the launcher would (README: the start command): the
 * launcher activity from the manifest, its timers, a tap on the logo, and a picture of each
 * screen that it reaches, saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage limits resolution to this application's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo;
        // asSubclass fails with ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> splashClass = Class.forName(info.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        save(splash, "splash");

        splash.findViewById(R.id.naisen_logo).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next activity is also given window focus and three seconds of idling before it is
        // captured.
        Activity home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        save(home, "home");
    }

    /**
     * Draws the decor view into an ARGB_8888 bitmap at its laid-out size and writes it as PNG,
     * where the quality value 100 has no effect because PNG is lossless. The path is relative to
     * the working directory, and its folder is created if absent.
     */
    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the absolute path so the saved picture can be found from the test output.
        System.out.println(activity.getClass().getSimpleName() + " screen saved to " + file.getAbsolutePath());
    }
}
