package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: opens screens the way a user does, from the home screen's list.
 */
final class HomeScreen {

    private HomeScreen() {
    }

    /**
     * Starts the launcher, chooses its entry and answers the intent that choice sends.
     */
    static Intent choose(int entry) throws ReflectiveOperationException {
        // Glide and its disk cache are singletons that outlive each test's application and its
        // cache folder: every start makes them anew.
        for (Field singleton : new Field[]{ Glide.class.getDeclaredField("glide"),
                DiskLruCacheWrapper.class.getDeclaredField("wrapper") }) {
            singleton.setAccessible(true);
            singleton.set(null, null);
        }

        return choose(Robolectric.buildActivity(HomeActivity.class).setup().get(), entry);
    }

    /**
     * Chooses the entry on a started home screen and answers the intent that choice sends.
     */
    static Intent choose(Activity home, int entry) {
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, entry, entry);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts the screen the entry opens, up to resumed and visible.
     */
    static <T extends Activity> ActivityController<T> open(int entry) throws ReflectiveOperationException {
        return HomeScreen.<T>build(entry).setup();
    }

    /**
     * Starts the screen the entry opens again from its saved state.
     */
    static <T extends Activity> ActivityController<T> reopen(int entry, Bundle savedState) throws ReflectiveOperationException {
        return HomeScreen.<T>build(entry).setup(savedState);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> build(int entry) throws ReflectiveOperationException {
        Intent intent = choose(entry);
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /**
     * Runs the main looper until the condition holds; other threads (loaders, Glide) get time.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
