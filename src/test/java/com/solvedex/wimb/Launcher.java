package com.solvedex.wimb;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as its host: the server stand-in on 127.0.0.1, then
 * MainActivity as the phone's launcher opens it, and what its screen shows. Not part of the test
 * suite; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends AppTestSupport {

    @Test
    public void start() {
        Activity main = launch(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitFor(() -> true);
        System.out.println("Server stand-in: " + System.getProperty("wimb.server"));
        System.out.println("MainActivity shows:");
        for (String text : visibleTexts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
