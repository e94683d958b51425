/*
 * Builds the launcher activity and lets the main looper run for two seconds. When an account is
 * given, it fills in the login fields, presses login and waits for the login screen to finish or
 * show a toast. If the login screen started another activity, that intent is built as a
 * SlidingActivity and becomes the screen. The resulting screen's shown texts are printed, and its
 * decor view is drawn into a bitmap, which holds real pixels because of the NATIVE graphics mode.
 */
package com.xs.jyxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric against a stand-in back end that is already running, through
 * the manifest's launcher intent. With -Daccount and -Dpassword it types them and presses login.
 * It prints the texts of the screen that results and saves a PNG of it as target/screen.png. Run
 * by name only (see the README); it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {

    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        Activity screen = Robolectric.buildActivity(cls, launcher).setup().get();
        idleFor(2000);
        String account = System.getProperty("account");
        if (account != null) {
            ((EditText) screen.findViewById(R.id.account_name)).setText(account);
            ((EditText) screen.findViewById(R.id.account_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.login_btn).performClick();
            // A final copy, because screen is reassigned below and the lambda can only capture an
            // effectively final local.
            Activity login = screen;
            AppTestCase.waitFor("the login's answer", () -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
            Intent next = shadowOf(login).getNextStartedActivity();
            // null when the login screen started nothing, for example after a refused login; then
            // the login screen stays the one printed and saved.
            if (next != null) {
                // Built as SlidingActivity, whatever class the intent names.
                screen = Robolectric.buildActivity(SlidingActivity.class, next).setup().get();
                idleFor(2000);
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        printTexts(screen.getWindow().getDecorView(), "  ");
        View root = screen.getWindow().getDecorView();
        // Sized from the decor view as setup laid it out; Bitmap.createBitmap throws if the width
        // or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    /**
     * Idles the main looper every 20 ms for the given wall-clock time, so that work posted to it
     * meanwhile, including from other threads, runs.
     */
    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Walks the tree depth first and prints every shown TextView that has text, buttons and edit
     * fields included; a view that is not shown is skipped together with all its children. The
     * indent never grows, so the listing is flat and in tree order.
     */
    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
