/*
 * Drives MainActivity through its searches under Robolectric: by line, with an empty or unknown
 * term, by stop code, a search cut off by leaving the screen, nearby stops with and without
 * location permission, and the map of listed stops. Each test launches the activity with an Intent
 * whose searchType and searchTerm extras choose the search, types into search_text and clicks or
 * presses Enter, then waits and reads row texts by view id through helpers from AppTestSupport.
 * The expected names and counts come from the data the clients receive under test. The location
 * comes from a shadowed LocationManager whose last known GPS position is set before launch.
 */
package com.solvedex.wimb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1 to 5: the searches of MainActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    /**
     * Returns null while no listView exists, so waitFor conditions can poll it before the list
     * appears without throwing.
     */
    private static ListAdapter adapterOf(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        return list == null ? null : list.getAdapter();
    }

    /**
     * Returns as soon as the click is made without waiting for results, so callers wait or read
     * the list themselves.
     */
    private static MainActivity search(Intent intent, String term) {
        MainActivity main = launch(MainActivity.class, intent);
        ((EditText) main.findViewById(R.id.search_text)).setText(term);
        main.findViewById(R.id.search_button).performClick();
        return main;
    }

    /**
     * Collects the text of one view id from every row, in adapter order.
     */
    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    @Test
    public void lineSearchListsExactNameFirstWithAgencyNamesThenItsStopsAndBack() {
        MainActivity main = launch(MainActivity.class, new Intent());
        // Waits until agency names are loaded, because the route rows asserted below show agency
        // names and not ids.
        waitFor(() -> !AgencyData.getAgencyName("5").isEmpty());
        EditText box = main.findViewById(R.id.search_text);
        box.setText("18");
        // Pressing Enter in the box starts the search, just as the button does in the other tests.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        ListView routes = shownList(main);
        assertEquals(main.getString(R.string.pick_route), text(main.getWindow().getDecorView(), R.id.results_label));
        // line 18 (agency 5) before 180 (agency 3): the exact name first, then by agency
        assertEquals(List.of("18", "18", "180", "180"), column(routes, R.id.title));
        // Rows show the agency name and the two ends of the line, taken from its long name.
        assertEquals("אוטובוסי החוף", text(row(routes, 0), R.id.agency_id));
        assertEquals("קווי העמק", text(row(routes, 2), R.id.agency_id));
        assertEquals("מתחנה מרכזית-חיפה", text(row(routes, 0), R.id.artist));
        assertEquals("לאוניברסיטה-חיפה", text(row(routes, 0), R.id.to_direction));
        assertTrue(main.findViewById(R.id.l) == null);

        // Clicking a route replaces the RouteAdapter with a StopsAdapter of that route's stops, in
        // route order.
        routes.performItemClick(row(routes, 0), 0, 0);
        waitFor(() -> adapterOf(main) instanceof StopsAdapter);
        ListView stops = shownList(main);
        assertEquals(List.of("תחנה מרכזית", "כיכר פריז", "הדר", "הטכניון", "אוניברסיטה"), column(stops, R.id.stopName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapOrList).getVisibility());

        // The first back press returns to the same four routes without a new search. The second
        // leaves the screen.
        main.onBackPressed();
        waitFor(() -> adapterOf(main) instanceof RouteAdapter);
        assertEquals(4, adapterOf(main).getCount());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyBoxStartsNoSearchAndAnUnknownLineShowsNoResult() {
        MainActivity main = search(new Intent(), "");
        // Runs everything queued on the main thread. An empty term must leave the progress bar
        // hidden, since no search starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.l));
        assertFalse(shown(main, R.id.progressBar));

        ((EditText) main.findViewById(R.id.search_text)).setText("99");
        main.findViewById(R.id.search_button).performClick();
        // An unknown line ends with no_result shown and the progress bar hidden again.
        waitFor(() -> shown(main, R.id.no_result));
        assertFalse(shown(main, R.id.progressBar));
    }

    @Test
    public void stopSearchListsStopsByCodeAndOpensTheStation() {
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("searchType", "STATION"));
        assertEquals(main.getString(R.string.search_type_station), text(main.getWindow().getDecorView(), R.id.search_label));
        ((EditText) main.findViewById(R.id.search_text)).setText("2100");
        main.findViewById(R.id.search_button).performClick();
        ListView stops = shownList(main);
        // Code prefix 2100 matches nine stops, sorted so that 21001 and 21002 come first.
        assertEquals(List.of("מספר תחנה 21001", "מספר תחנה 21002"), column(stops, R.id.stopCode).subList(0, 2));
        assertEquals(9, stops.getAdapter().getCount());

        // Clicking the fourth row starts StationActivity with the stop serialized as JSON in the
        // "stop" extra.
        stops.performItemClick(row(stops, 3), 3, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("21004", new Gson().fromJson(opened.getStringExtra("stop"), Stop.class).getStop_code());
    }

    @Test
    public void aSearchCutOffByLeavingTheScreenRunsOnReturnAndItsListOutlivesARotation() {
        // Background tasks are held, so leaving the screen interrupts the search that the
        // searchTerm extra starts at launch. After returning, the four routes must still appear,
        // and recreate checks that they survive a rotation.
        PausedExecutorService tasks = holdTasks();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("searchTerm", "18")).setup();
        assertEquals(4, shownList(leaveAndReturn(screen, tasks)).getAdapter().getCount());

        screen.recreate();
        assertEquals(4, shownList(screen.get()).getAdapter().getCount());
    }

    /**
     * Enables GPS and sets its last known fix. It must run before launch for the screen to see it.
     */
    private static void setLocation(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static Intent nearby() {
        return new Intent().putExtra("searchType", "LOCATION").putExtra("searchTerm", "0");
    }

    @Test
    public void withoutPermissionTheNoLocationPanelShowsAndAGrantSearchesNearestFirst() {
        // Without the permission, nearby search shows both no_location and no_result. After the
        // request is interrupted, a denial keeps the panel shown.
        setLocation(32.8185, 34.9985);
        MainActivity main = launch(MainActivity.class, nearby());
        waitFor(() -> shown(main, R.id.no_location));
        assertTrue(shown(main, R.id.no_result));
        interruptPermissionRequest(main);
        answerLocationPermission(main, false);

        // Clicking the panel asks for fine location again. Granting it runs the search, and the
        // three nearest stops come first.
        main.findViewById(R.id.no_location).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        answerLocationPermission(main, true);

        ListView stops = shownList(main);
        assertFalse(shown(main, R.id.no_location));
        assertEquals(List.of("תחנה מרכזית", "כיכר פריז", "בית החולים"), column(stops, R.id.stopName).subList(0, 3));
    }

    @Test
    public void theMapButtonShowsTheListedStopsAndTheUserAndOpensAStation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setLocation(32.8185, 34.9985);
        MainActivity main = launch(MainActivity.class, nearby());
        ListView stops = shownList(main);
        int count = stops.getAdapter().getCount();

        main.findViewById(R.id.mapOrList).performClick();
        // Tapping mapOrList swaps list_frame to a MapFragment. The next lines read map[0] right
        // away, so they depend on the getMapAsync callback having already run.
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.list_frame) instanceof MapFragment);
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) main.getFragmentManager().findFragmentById(R.id.list_frame)).getMapAsync(m -> map[0] = m);

        List<Marker> markers = map[0].getMarkers();
        // One marker per listed stop plus the user's marker, which is added first with man_marker.
        assertEquals(count + 1, markers.size());
        assertEquals(R.drawable.man_marker, markers.get(0).getIconResource());
        Marker first = markers.get(1);
        assertEquals("תחנה מרכזית", first.getTitle());
        // Returning true consumes the click on the user marker. A stop marker returns false, so
        // the map's default behaviour, opening the info window, applies.
        assertTrue(map[0].getOnMarkerClickListener().onMarkerClick(markers.get(0)));
        assertFalse(map[0].getOnMarkerClickListener().onMarkerClick(first));
        // The info window shows only the stop name and its address line. The camera has zoomed in
        // past level 2.
        View window = map[0].getInfoWindowAdapter().getInfoContents(first);
        assertEquals(List.of("תחנה מרכזית", "דרך העצמאות 1, חיפה"), visibleTexts(window));
        assertTrue(map[0].getCameraPosition().zoom > 2);

        // Clicking the info window opens the station for the first stop, 21001.
        map[0].getOnInfoWindowClickListener().onInfoWindowClick(first);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("21001", new Gson().fromJson(opened.getStringExtra("stop"), Stop.class).getStop_code());
    }
}
