/*
 * Boots the app from its launcher intent against local InstagramServer and BackendServer
 * instances. It follows each screen that starts another, for at most five screens, then renders
 * the last one's decor view to a PNG and prints its visible texts. start drives the whole run;
 * describe walks the view tree recursively to build the text.
 */
package com.syvatro.quista;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.BackendServer;
import standin.InstagramServer;
import standin.LocalRoutes;

/**
 * The start command (README): launches the app from its launcher activity with the stand-in
 * servers running, lets the splash finish, follows the screens it opens, and writes the screen it
 * lands on to target/start-screen.png with a text description on the console. Not part of the
 * normal test run (run with -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the stand-in servers, the client pointed at them, and a signed package
        // (the device registration sends the signing certificate's digest).
        InstagramServer instagram = InstagramServer.start(Paths.get("stubs/data/instagram"), 0);
        // Both servers start on port 0, so each takes a free port, and LocalRoutes.install is
        // handed the running servers rather than fixed addresses.
        BackendServer backend = BackendServer.start(Paths.get("stubs/data/backend"), 0);
        LocalRoutes.install(app, instagram, backend);
        // A fixed Signature is written into the package info, so code reading the signing
        // certificate finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Each screen gets time for its background checks; a screen that opens another one is left.
        for (int i = 0; intent != null && i < 5; i++) {
            // At most five screens are followed. The loop stops early when a screen starts nothing
            // within its wait, leaving intent null.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // Clearing intent first means the loop only goes on when this screen itself starts a
            // new activity.
            intent = null;
            // Up to 40 rounds of 100 ms virtual time, each with 50 ms of real sleep (about 2 s
            // real in all), give background threads time to finish. The first started activity
            // ends the wait.
            for (int t = 0; t < 40 && intent == null; t++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        View root = screen.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1 when the decor view has no laid-out size, since
        // createBitmap rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        // Creates the target directory if missing so the output stream can open.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        describe(root, text);
        instagram.stop();
        backend.stop();
        System.out.println("Landed on " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")"
                + text + "\nScreenshot: " + file.getAbsolutePath());
    }

    /** The visible texts of the screen, in layout order. */
    static void describe(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are listed, each on its own indented line. TextView subclasses such
        // as buttons count too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
