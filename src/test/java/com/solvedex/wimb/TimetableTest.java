/*
 * Drives the stop-to-timetable path in Robolectric: a stop screen's scheduled-times button leads
 * to the lines at that stop, and a line row leads to that line's timetable for one direction.
 * linesAt and timetableOf chain these steps from a stop code, a line name and a direction text.
 * The tests check row order and counts, day changes, loads cut off by leaving the screen, and a
 * day without service.
 */
package com.solvedex.wimb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 8 and 9: the lines at a stop and their timetable. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest extends AppTestSupport {

    /**
     * Presses the stop screen's scheduled-times button and returns what follow gives for that
     * screen.
     */
    private static Activity linesAt(String code) {
        StationActivity station = StationTest.station(code);
        station.findViewById(R.id.scheduled_times).performClick();
        return follow(station);
    }

    /**
     * Matches title and direction together, since each line has one row per direction.
     */
    private static Activity timetableOf(Activity lines, String name, String to) {
        ListView list = shownList(lines);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), R.id.title).equals(name) && text(row(list, i), R.id.to_direction).equals(to)) {
                list.performItemClick(row(list, i), i, 0);
                return follow(lines);
            }
        }
        throw new AssertionError("no line " + name + " " + to);
    }

    @Test
    public void linesAtAStopOneRowEachDirectionThenTheirTimetableByDay() {
        Activity lines = linesAt("21001");
        ListView list = shownList(lines);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(row(list, i), R.id.title));
        }
        // Each line name comes twice, once per direction.
        assertEquals(List.of("1", "1", "18", "18", "180", "180"), names);
        assertNotEquals(text(row(list, 0), R.id.to_direction), text(row(list, 1), R.id.to_direction));
        assertFalse(shown(lines, R.id.progressBar));

        Activity timetable = timetableOf(lines, "18", "לתחנה מרכזית-חיפה");
        ListView times = shownList(timetable);
        assertEquals("18", text(timetable.getWindow().getDecorView(), R.id.routeName));
        assertEquals("לכיוון תחנה מרכזית-חיפה", text(timetable.getWindow().getDecorView(), R.id.destination));
        int count = times.getAdapter().getCount();
        // A 20-minute headway over a whole day gives 24 × 60 / 20 = 72 trips.
        assertEquals(72, count);
        // every 20 minutes from 00:22; the trip leaving at 23:40 arrives at 24:02, shown as 00:02
        assertEquals("00:22", text(row(times, 0), R.id.time));
        assertEquals("23:42", text(row(times, count - 2), R.id.time));
        // 00:02 comes after 23:42, so the list keeps service-day order, not clock order.
        assertEquals("00:02", text(row(times, count - 1), R.id.time));

        ((Spinner) timetable.findViewById(R.id.days)).setSelection(1);
        // A new ListView, not the old one, shows that the list for the other day has replaced it;
        // the old list would already pass the count check.
        waitFor(() -> timetable.findViewById(R.id.listView) != times && timetable.findViewById(R.id.listView) != null);
        assertEquals(72, shownList(timetable).getAdapter().getCount());
    }

    @Test
    public void linesAndTimesCutOffByLeavingTheScreenLoadOnReturn() {
        // Held tasks keep the loads pending while the screens are left and come back.
        PausedExecutorService tasks = holdTasks();
        StationActivity station = StationTest.station("21001");
        station.findViewById(R.id.scheduled_times).performClick();
        ActivityController<StationRoutesActivity> lines = Robolectric.buildActivity(StationRoutesActivity.class,
                shadowOf(station).getNextStartedActivity()).setup();
        ListView list = shownList(leaveAndReturn(lines, tasks));

        list.performItemClick(row(list, 0), 0, 0);
        ActivityController<ScheduledTimesActivity> times = Robolectric.buildActivity(ScheduledTimesActivity.class,
                shadowOf(lines.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownList(leaveAndReturn(times, tasks)).getAdapter().getCount() > 0);
    }

    @Test
    public void aDayWithoutServiceShowsNoResult() {
        Activity timetable = timetableOf(linesAt("21004"), "40", "למרכז קריית אתא-קריית אתא");
        Spinner days = timetable.findViewById(R.id.days);
        waitFor(() -> !shown(timetable, R.id.progressBar));
        // Index of the next Saturday when index 0 is today: on a Tuesday (DAY_OF_WEEK 3) it is (7
        // - 3 + 7) % 7 = 4; on a Saturday it is 0.
        int saturday = (Calendar.SATURDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
        // The day after that Saturday, wrapping: 4 gives 5, 6 gives 0.
        int weekday = (saturday + 1) % 7;
        days.setSelection(weekday);
        waitFor(() -> !shown(timetable, R.id.progressBar) && timetable.findViewById(R.id.listView) != null);
        assertFalse(shown(timetable, R.id.no_result));
        days.setSelection(saturday);
        waitFor(() -> shown(timetable, R.id.no_result));
        // Confirms the index arithmetic above matched the spinner's own order of days.
        assertTrue(String.valueOf(days.getSelectedItem()).startsWith("שבת"));
    }
}
