package com.solvedex.wimb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import transitserver.TransitServer;

/**
 * Shared by the app's tests: the server stand-in on 127.0.0.1, a fresh start of the app's
 * singletons for each test (Robolectric gives each test a new application and files folder), and
 * waiting for the app's background tasks.
 */
public abstract class AppTestSupport {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("wimb.server", TransitServer.start());
    }

    @Before
    public void newRun() throws Exception {
        forgetSingletons();
    }

    /** What a new run of the app starts with: the managers load again from their files. */
    static void forgetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{HistoryManager.class, FavoriteManager.class, FavoriteJourneyManager.class}) {
            Field inst = c.getDeclaredField("inst");
            inst.setAccessible(true);
            inst.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * Answers the activity's pending permission request as the system does when the user decides,
     * through the activity's own dispatch, which also lets it ask again.
     */
    static void answerLocationPermission(Activity activity, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 1), ClassParameter.from(Intent.class, answer));
    }

    /** An interrupted request: the system then answers with no permissions and no results. */
    static void interruptPermissionRequest(Activity activity) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 1), ClassParameter.from(Intent.class, null));
    }

    /** Holds the app's AsyncTasks until the test runs them, so that a screen can be left while one waits. */
    static PausedExecutorService holdTasks() {
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        return tasks;
    }

    /** Leaves the screen while its tasks are held (as a dialog or the lock screen does), lets them end, and returns. */
    static <T extends Activity> T leaveAndReturn(ActivityController<T> screen, PausedExecutorService tasks) {
        screen.pause();
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        screen.resume();
        tasks.runAll();
        return screen.get();
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        return controller.setup().get();
    }

    /** Starts the activity that the given one asked to start, as the system would. */
    static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("no activity started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The list that a fragment shows in the activity's list_frame, once it has rows. */
    static ListView shownList(Activity activity) {
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = activity.findViewById(R.id.listView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Every visible text under the view, in order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
