/*
 * Exercises the bus and train station screens under Robolectric: live arrivals, how a new arrivals
 * result merges with the rows already shown, swipe and timed refresh, row actions, the map,
 * favourite stops, pinned journeys and train routes. Stops are fetched through SearchClient by
 * code and passed to the activity as Gson JSON in the "stop" extra. A refresh is detected by
 * waiting until the listView found by id is a different object. onStopTimesResult is called
 * directly to feed chosen results. Persistence of pins and favourites is checked by calling
 * forgetSingletons and launching the screen again.
 */
package com.solvedex.wimb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Jobs 6, 7 and 11: live arrivals, favourite stops and pinned journeys on the station screens. */
@RunWith(RobolectricTestRunner.class)
public class StationTest extends AppTestSupport {

    /**
     * Codes starting with "37" are looked up in the list of all train stops; others are looked up
     * through a stop search by that code. The AssertionError names the code when no exact match is
     * found.
     */
    static Stop stop(String code) {
        for (Stop stop : code.startsWith("37") ? new SearchClient().getAllTrainStops() : new SearchClient().getStops(code)) {
            if (stop.getStop_code().equals(code)) {
                return stop;
            }
        }
        throw new AssertionError("no stop " + code);
    }

    static StationActivity station(String code) {
        return launch(StationActivity.class, new Intent().putExtra("stop", new Gson().toJson(stop(code))));
    }

    private static List<VehicleJourney> journeys(ListView list) {
        List<VehicleJourney> journeys = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            journeys.add((VehicleJourney) list.getAdapter().getItem(i));
        }
        return journeys;
    }

    /**
     * The cast requires the row background to be a ColorDrawable.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void stationShowsComingBusesSoonestFirstAndEntersTheHistory() {
        StationActivity station = station("21001");
        ListView list = shownList(station);
        assertEquals("תחנה מרכזית", text(station.getWindow().getDecorView(), R.id.stopName));
        assertEquals("מספר תחנה 21001", text(station.getWindow().getDecorView(), R.id.stopCode));
        // Once loaded, the progress bar is hidden, the keep-screen-on flag is set, and opening the
        // station has put 21001 at the head of the history.
        assertFalse(shown(station, R.id.progressBar));
        assertTrue((station.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("21001", HistoryManager.getInst(station).getAllStops().get(0).getStop_code());

        List<VehicleJourney> journeys = journeys(list);
        boolean dropOffOnly = false;
        for (int i = 0; i < journeys.size(); i++) {
            VehicleJourney journey = journeys.get(i);
            View row = row(list, i);
            if (i > 0) {
                // Rows never go backwards in whole minutes.
                assertTrue(journeys.get(i - 1).getArrivalTimeInMinutes() <= journey.getArrivalTimeInMinutes());
            }
            int minutes = journey.getArrivalTimeInMinutes();
            // Rows more than 0 minutes away show the number and the minutes unit. Otherwise the
            // number is empty and the arriving-now text is shown instead.
            assertEquals(minutes > 0 ? String.valueOf(minutes) : "", text(row, R.id.min));
            assertEquals(minutes > 0 ? "דק'" : "מגיע עכשיו", text(row, R.id.after_min));
            assertEquals("לכיוון " + journey.getDestinationName(), text(row, R.id.direction));
            // lines 18 and 180 end here in one direction: those buses only let passengers off
            boolean endsHere = journey.getDestinationRef() == 21001;
            dropOffOnly |= endsHere;
            assertEquals(journey.getPublishedLineName() + (endsHere ? " (הורדה בלבד)" : ""), text(row, R.id.bus_num));
        }
        // At least one journey must end at 21001, or the drop-off marking is never checked.
        assertTrue(dropOffOnly);
    }

    @Test
    public void aSecondResultKeepsComingRowsAndDropsUnknownJourneysAndSwipeRefreshes() {
        StationActivity station = station("21001");
        ListView list = shownList(station);
        List<VehicleJourney> journeys = journeys(list);
        VehicleJourney unknown = journeys.get(1);
        String unknownRef = unknown.FramedVehicleJourneyRef.getDatedVehicleJourneyRef();
        // The shown journey's ref is changed to "0" in place, so the merge below meets a row it
        // cannot match.
        unknown.FramedVehicleJourneyRef.setDatedVehicleJourneyRef("0");

        // An empty result shows no_result.
        station.onStopTimesResult(new ArrayList<>());
        assertTrue(shown(station, R.id.no_result));
        // the new result holds one journey; the earlier rows still to come stay, but not ref "0"
        station.onStopTimesResult(new ArrayList<>(List.of(journeys.get(0))));
        assertFalse(shown(station, R.id.no_result));
        // The merged result produces a new listView. It keeps the last earlier row, which is still
        // to come, and drops the journey whose ref is "0".
        waitFor(() -> station.findViewById(R.id.listView) != list);
        List<VehicleJourney> merged = journeys(shownList(station));
        assertTrue(merged.contains(journeys.get(journeys.size() - 1)));
        assertFalse(merged.contains(unknown));

        ListView before = shownList(station);
        SwipeRefreshLayout swipe = station.findViewById(R.id.swipeRefresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field. Calling
        // it refetches, and the original ref appears again.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        waitFor(() -> station.findViewById(R.id.listView) != before);
        List<String> refs = new ArrayList<>();
        for (VehicleJourney journey : journeys(shownList(station))) {
            refs.add(journey.FramedVehicleJourneyRef.getDatedVehicleJourneyRef());
        }
        assertTrue(refs.contains(unknownRef));
    }

    @Test
    public void theRefreshIntervalSettingSetsHowOftenArrivalsAreFetched() {
        // The interval is stored as a string and must be written before launch. A new list
        // appearing with no user action shows that a timed fetch ran.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("refresh_interval", "1").commit();
        StationActivity station = station("21001");
        ListView first = shownList(station);
        waitFor(() -> station.findViewById(R.id.listView) != first);
    }

    @Test
    public void rowActionsOpenTheLineAndTheTimetableAndPinTheJourney() throws Exception {
        StationActivity station = station("21001");
        ListView list = shownList(station);
        int last = list.getAdapter().getCount() - 1;
        VehicleJourney latest = (VehicleJourney) list.getAdapter().getItem(last);

        // Clicking a row expands its hidden panel of actions.
        list.performItemClick(row(list, last), last, 0);
        View row = row(list, last);
        assertEquals(View.VISIBLE, row.findViewById(R.id.hidden).getVisibility());

        // The line action reopens MainActivity as a ROUTE search for the journey's LineRef. The
        // clock opens ScheduledTimesActivity with the same LineRef as routeIds.
        row.findViewById(R.id.get_all_stops).performClick();
        Intent line = shadowOf(station).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), line.getComponent().getClassName());
        assertEquals("ROUTE", line.getStringExtra("searchType"));
        assertEquals(latest.getLineRef(), line.getStringExtra("searchTerm"));

        row.findViewById(R.id.clock_group).performClick();
        Intent timetable = shadowOf(station).getNextStartedActivity();
        assertEquals(ScheduledTimesActivity.class.getName(), timetable.getComponent().getClassName());
        assertEquals(latest.getLineRef(), timetable.getStringExtra("routeIds"));

        // Pinning moves the journey to the top with a yellow background and switches the action
        // title to its remove wording.
        row.findViewById(R.id.favorite_journey).performClick();
        View pinned = row(list, 0);
        assertEquals(latest.getLineRef(), ((VehicleJourney) list.getAdapter().getItem(0)).getLineRef());
        assertEquals(ContextCompat.getColor(station, R.color.yellow), background(pinned));
        assertEquals("הסר סימון", text(pinned, R.id.favorite_journey_title));

        // After the singletons are dropped, a new screen still lists the pinned journey first in
        // yellow, so the pin was stored.
        forgetSingletons();
        StationActivity again = station("21001");
        ListView newList = shownList(again);
        VehicleJourney first = (VehicleJourney) newList.getAdapter().getItem(0);
        assertEquals(latest.getLineRef(), first.getLineRef());
        assertEquals(ContextCompat.getColor(station, R.color.yellow), background(row(newList, 0)));

        // Clicking the group view also toggles the pin: it is removed and the background turns
        // transparent.
        row(newList, 0).findViewById(R.id.favorite_journey_group).performClick();
        assertFalse(FavoriteJourneyManager.getInst(again).isJourneyFavorite(first));
        assertEquals(ContextCompat.getColor(station, android.R.color.transparent), background(row(newList, 0)));
    }

    @Test
    public void theMapShowsTheStopTheUserAndEachVehicleWithItsLabel() {
        // Permission and location are set before launch so that the map can place the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.81);
        here.setLongitude(35.0);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        StationActivity station = station("21001");
        interruptPermissionRequest(station);
        int journeys = shownList(station).getAdapter().getCount();
        station.findViewById(R.id.mapOrList).performClick();
        waitFor(() -> station.getFragmentManager().findFragmentById(R.id.list_frame) instanceof MapFragment);
        // The map view shows the warning view. Markers are the stop, the user and one per journey,
        // in that order.
        assertTrue(shown(station, R.id.warning));
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) station.getFragmentManager().findFragmentById(R.id.list_frame)).getMapAsync(m -> map[0] = m);

        List<Marker> markers = map[0].getMarkers();
        assertEquals(2 + journeys, markers.size());
        assertEquals(R.drawable.station_marker, markers.get(0).getIconResource());
        // The stop marker sits at the stop's stored latitude, 32.819.
        assertEquals(32.819, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(R.drawable.man_marker, markers.get(1).getIconResource());
        for (Marker vehicle : markers.subList(2, markers.size())) {
            // Each vehicle marker carries a drawn bitmap rather than a drawable resource.
            assertTrue(vehicle.getIconBitmap().getWidth() > 0);
        }
        assertFalse(shown(station, R.id.no_location));
        assertTrue(map[0].getCameraPosition().zoom > 2);
    }

    @Test
    public void theFavoriteButtonAddsAndRemovesTheStopAndTheChoiceLasts() throws Exception {
        StationActivity station = station("21004");
        FloatingActionButton favorite = station.findViewById(R.id.favorite);
        // The button's tint shows the state, and it starts as favoriteOff for a stop that is not
        // yet a favourite.
        int off = ContextCompat.getColor(station, R.color.favoriteOff);
        int on = ContextCompat.getColor(station, R.color.favoriteOn);
        assertEquals(off, favorite.getBackgroundTintList().getDefaultColor());

        favorite.performClick();
        // Adding waits until the confirmation text appears in the window before the tint is
        // checked.
        waitFor(() -> visibleTexts(station.getWindow().getDecorView()).contains("התחנה נוספה לרשימת התחנות המועדפות"));
        assertEquals(on, favorite.getBackgroundTintList().getDefaultColor());

        // The favourite survives the singletons being dropped. StopsAdapter then shows the star on
        // that stop and keeps it INVISIBLE, still taking its space, on 21005.
        forgetSingletons();
        Stop stop = stop("21004");
        assertTrue(FavoriteManager.getInst(station).isStopFavorite(stop));
        View starred = new StopsAdapter(station, List.of(stop, stop("21005"))).getView(0, null, null);
        assertEquals(View.VISIBLE, starred.findViewById(R.id.favorite).getVisibility());
        View plain = new StopsAdapter(station, List.of(stop, stop("21005"))).getView(1, null, null);
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.favorite).getVisibility());

        StationActivity again = station("21004");
        FloatingActionButton button = again.findViewById(R.id.favorite);
        assertEquals(on, button.getBackgroundTintList().getDefaultColor());
        // Removing takes effect at once: the tint is checked right after the click, with no wait.
        button.performClick();
        assertEquals(off, button.getBackgroundTintList().getDefaultColor());
        assertFalse(FavoriteManager.getInst(again).isStopFavorite(stop));
    }

    @Test
    public void trainStationDropsTrainsEndingThereAndListsTheStationsEachStillPasses() {
        // At terminal 37001, trains ending there are dropped, so every listed journey goes to
        // 37005. The route line names the stations each train still passes.
        TrainStationActivity terminal = launch(TrainStationActivity.class,
                new Intent().putExtra("stop", new Gson().toJson(stop("37001"))));
        ListView list = shownList(terminal);
        assertEquals("חיפה", text(terminal.getWindow().getDecorView(), R.id.stopCity));
        for (VehicleJourney journey : journeys(list)) {
            assertEquals(37005, journey.getDestinationRef());
        }
        assertEquals("עוברת בתחנות: חיפה בת גלים, חוף הכרמל, עתלית, בנימינה", text(row(list, 0), R.id.route));
        // An empty result shows no_result, and feeding the earlier journeys back hides it.
        terminal.onStopTimesResult(new ArrayList<>());
        assertTrue(shown(terminal, R.id.no_result));
        terminal.onStopTimesResult(journeys(list));
        assertFalse(shown(terminal, R.id.no_result));

        TrainStationActivity middle = launch(TrainStationActivity.class,
                new Intent().putExtra("stop", new Gson().toJson(stop("37003"))));
        ListView trains = shownList(middle);
        // Keeps the last row whose train heads to 37001. From 37003 that train still passes only
        // two stations.
        int north = -1;
        for (int i = 0; i < trains.getAdapter().getCount(); i++) {
            if (((VehicleJourney) trains.getAdapter().getItem(i)).getDestinationRef() == 37001) {
                north = i;
            }
        }
        View row = row(trains, north);
        assertEquals("עוברת בתחנות: חיפה בת גלים, חיפה מרכז", text(row, R.id.route));
        // The all-stops action leads to SearchTrainActivity, which lists five stations and
        // finishes loading.
        row.findViewById(R.id.get_all_stops).performClick();
        Activity allStops = follow(middle);
        assertTrue(allStops instanceof SearchTrainActivity);
        assertEquals(5, shownList(allStops).getAdapter().getCount());
        assertFalse(shown(allStops, R.id.progressBar));
    }
}
