/*
 * Runs itself through JUnit so that Robolectric builds the Android environment, then acts as a
 * command-line launcher. start resolves the package's launch intent and shows that activity. It
 * can then tap a home entry chosen by the entry system property. Finally it prints the view tree
 * of whichever screen is in front and renders that screen to a PNG file. show is the shared way to
 * bring an activity up and let its background work settle.
 */
package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does, on Robolectric: the manifest's launcher activity, then, with
 * -Dentry=N, the home screen's entry N (from 0). Prints the screen's views and writes it to
 * target/start.png. Not a test: README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Going through JUnitCore is what lets the RunWith runner set up the Android environment
        // before start runs.
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The exit code is 0 only when the run succeeded, so scripts can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The package manager resolves the manifest's launcher activity, the same target a device
        // launcher starts.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = show(intent);

        String entry = System.getProperty("entry");
        if (entry != null) {
            // parseInt throws on text that is not a number, which fails the run and prints the
            // trace.
            intent = HomeScreen.choose(activity, Integer.parseInt(entry));
            System.out.println("Opened: " + intent);
            // An intent without a component cannot be built as an activity here, so the home
            // screen stays the one printed and drawn.
            if (intent.getComponent() != null)
                activity = show(intent);
        }

        View root = activity.getWindow().getDecorView();
        print(root, "");
        // A zero width or height would make createBitmap throw, so this relies on setup having
        // laid out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target folder, so it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }

    private static Activity show(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Robolectric only records started services: run them as Android would. Photos, feeds and
        // thumbnails load on other threads: give them time to arrive.
        for (int i = 0; i < 20; i++) {
            Intent service;
            // Drains every service started so far, including ones started by a service run in the
            // same pass. Each is run through create and startCommand with flags 0 and start id 1.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                        service).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            // Twenty passes of 100 ms give background threads at least two seconds of sleep in
            // all.
            Thread.sleep(100);
        }
        return activity;
    }

    private static void print(View view, String indent) {
        // Only positive ids are looked up by name; a view without an id (NO_ID is -1) prints none.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        // Children print depth first, each level indented two spaces more than its parent.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
