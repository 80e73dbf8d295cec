/*
 * Drives the app inside Robolectric without any assertions. Preferences are restored before
 * MainActivity is built and saved back after the run, so each run starts from the values the last
 * one left. start() alternates between advancing the main looper and building each activity
 * started with an explicit component, and collects them in a list. When the time is up, show()
 * prints and renders each collected screen and any dialog or popup still open, and uses
 * printTexts() for the text.
 */
package com.privirio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.karumi.dexter.R;
import com.privirio.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The start command (README "Starting the app"), not a test: the default test run leaves it out.
 * Robolectric creates the application named in the manifest and MainActivity, with the link given
 * as -Dlink=... shared to it as ACTION_SEND text, on the tab -Dtab=... (0 by default); the main
 * looper runs for -Dseconds=... (5 by default) while screens the app opens are started too.
 * Then the texts of each screen (and of a dialog or popup left open) are printed and its picture
 * written to target/start-NAME.png. The app's preferences are kept in
 * target/start-prefs.properties from one run to the next, as a device keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /** PrefUtils' preferences file. */
    private static final String PREFS = "app_prefs";
    /**
     * Holds one property per preference, written as a type letter, a colon and the value's text:
     * an int 3 becomes i:3 and a string abc becomes s:abc.
     */
    private static final File SAVED_PREFS = new File("target/start-prefs.properties");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // This runs before MainActivity is built, so the activity's first reads of the preferences
        // already see the saved values.
        restorePreferences(app);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String link = System.getProperty("link", "");
        // An absent or empty -Dlink keeps the launcher intent; any other text is sent as
        // ACTION_SEND instead.
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        }
        intent.setClass(app, MainActivity.class);
        List<Activity> screens = new ArrayList<>();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(Integer.getInteger("tab", 0), false);
        screens.add(main);

        // The loop is timed by the wall clock. Each round sleeps 100 ms, so the default 5 seconds
        // gives at most 50 rounds and at most 5 simulated seconds on the looper.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            // Drains the start requests recorded so far; screens started by newly built screens
            // are caught in a later round.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // An intent without a component is implicit and names no class to build here, so
                // it is only printed.
                if (next.getComponent() == null) {
                    System.out.println("asked another app: " + next);
                    continue;
                }
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<? extends Activity> screen =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(screen, next).setup().get());
            }
            // The real sleep gives the app's worker threads time to run between looper rounds.
            Thread.sleep(100);
        }

        // Screens are shown in start order; a screen that has called finish() is still shown,
        // marked closed.
        for (Activity screen : screens) {
            show(screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""),
                    screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("dialog", "dialog", dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            show("popup", "popup", popup.getContentView().getRootView());
        }
        savePreferences(app);
    }

    /** Prints the window's texts and writes its picture to target/start-NAME.png. */
    private static void show(String title, String name, View root) throws Exception {
        System.out.println("== " + title);
        printTexts(root);
        File png = new File("target/start-" + name + ".png");
        // createBitmap rejects a zero width or height, so the root must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    /** Prints the text (or, when empty, the hint) of each text view that shows on screen. */
    private static void printTexts(View view) {
        // A view that is not shown or has no visible area ends the walk for itself and all its
        // children, so views clipped out of the window print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (!TextUtils.isEmpty(textView.getText())) {
                System.out.println("  " + textView.getText());
            } else if (!TextUtils.isEmpty(textView.getHint())) {
                System.out.println("  [" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void restorePreferences(Application app) throws Exception {
        if (!SAVED_PREFS.exists()) {
            return;
        }
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(SAVED_PREFS)) {
            saved.load(in);
        }
        SharedPreferences.Editor editor = app.getSharedPreferences(PREFS, 0).edit();
        for (String key : saved.stringPropertyNames()) {
            String typed = saved.getProperty(key);
            // Drops the type letter and the colon, so i:42 gives 42. A value shorter than two
            // characters throws StringIndexOutOfBoundsException.
            String value = typed.substring(2);
            // Any letter other than b, i, l or f, including s, is restored as a string.
            switch (typed.charAt(0)) {
                case 'b': editor.putBoolean(key, Boolean.parseBoolean(value)); break;
                case 'i': editor.putInt(key, Integer.parseInt(value)); break;
                case 'l': editor.putLong(key, Long.parseLong(value)); break;
                case 'f': editor.putFloat(key, Float.parseFloat(value)); break;
                default: editor.putString(key, value); break;
            }
        }
        // commit() writes synchronously, so the values are in place before the activity reads
        // them.
        editor.commit();
    }

    private static void savePreferences(Application app) throws Exception {
        Properties saved = new Properties();
        for (Map.Entry<String, ?> entry : app.getSharedPreferences(PREFS, 0).getAll().entrySet()) {
            Object value = entry.getValue();
            // The stored object's runtime type picks the letter; anything else, such as a String,
            // gets s and is written with its toString().
            char type = value instanceof Boolean ? 'b' : value instanceof Integer ? 'i'
                    : value instanceof Long ? 'l' : value instanceof Float ? 'f' : 's';
            saved.setProperty(entry.getKey(), type + ":" + value);
        }
        // The file is rewritten whole, so keys removed from the preferences disappear from it too.
        try (OutputStream out = new FileOutputStream(SAVED_PREFS)) {
            saved.store(out, "the app's preferences, kept between runs of the start command");
        }
    }
}
