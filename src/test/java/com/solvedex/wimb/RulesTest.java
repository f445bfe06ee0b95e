/*
 * Checks the ordering, parsing, storage and failure rules that the screens depend on, under
 * Robolectric so that views, preferences and the application context work without a device. Small
 * factories build Route, Stop and VehicleJourney values from literals or JSON, and each test
 * sorts, parses or stores them and then asserts the exact outcome. The client tests point the
 * system property wimb.server at a local HttpServer or at an address where nothing answers, and
 * restore the earlier value in a finally block. The history test calls forgetSingletons before
 * reading back, so its assertions check what a fresh getInst returns.
 */
package com.solvedex.wimb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The rules that the jobs rest on: orderings, parsing, the history's cap and the clients' failure path. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    /**
     * All test routes share one long name string, so only the agency id and the short name differ
     * between them.
     */
    private static Route route(String agency, String name) {
        return new Route(agency, name, "A-X<->B-Y-1#");
    }

    /**
     * Id, zone, coordinates and sequence are fixed. Only code, name and description vary, and the
     * city is read from the description: "x, b" yields city "b".
     */
    private static Stop stop(String code, String name, String desc) throws Exception {
        return new Stop(new JSONObject().put("stop_id", "1").put("stop_code", code).put("stop_name", name)
                .put("stop_desc", desc).put("location_type", "0").put("parent_station", "").put("zone_id", "1")
                .put("stop_lon", 35.0).put("stop_lat", 32.0).put("stop_sequence", 0), StopType.BUS);
    }

    /**
     * Renders each route as "shortName/agency", so a whole order can be compared as a single list.
     */
    private static List<String> names(List<Route> routes) {
        List<String> names = new ArrayList<>();
        for (Route route : routes) {
            names.add(route.getRoute_short_name() + "/" + route.getAgency_id());
        }
        return names;
    }

    @Test
    public void routeOrderings() {
        List<Route> found = new ArrayList<>(Arrays.asList(route("10", "180"), route("9", "18"), route("3", "181"), route("25", "18")));
        // Beyond the existing rule, 181/3 comes before 180/10, so among names that are not exact
        // matches the agency number decides (3 before 10) rather than the name text.
        Collections.sort(found, new RouteComparator("18"));
        // exact name first; agency ids compare as numbers, so 9 before 10 and 25
        assertEquals(List.of("18/9", "18/25", "181/3", "180/10"), names(found));

        List<Route> atStop = new ArrayList<>(Arrays.asList(route("3", "10"), route("5", "9"), route("2", "9"), route("3", "9a")));
        // Numeric names sort by value first and then by agency as a number: 9/2 comes before 9/5,
        // and 10/3 follows both 9s even though "10" would sort before "9" as text.
        Collections.sort(atStop, new RouteNameComparator());
        assertEquals("9/2", names(atStop).get(0));
        assertEquals("9/5", names(atStop).get(1));
        assertEquals("10/3", names(atStop).get(2));
        // names that are not numbers come after the numbers and compare as text, so the order holds
        assertEquals("9a/3", names(atStop).get(3));
        // As text, "10a" would come before "9" because '1' is less than '9'. The assertion shows
        // that a numeric name still sorts first.
        assertTrue(new RouteNameComparator().compare(route("3", "9"), route("3", "10a")) < 0);
    }

    @Test
    public void stopOrderingsAndCity() throws Exception {
        List<Stop> stops = new ArrayList<>(Arrays.asList(stop("210", "a", "x, b"), stop("21", "b", "x, b"), stop("2100", "c", "x, a")));
        // The exact code 2100 leads, and the shorter 21 is placed ahead of 210.
        Collections.sort(stops, new StopComparatorByStopCode("2100"));
        assertEquals("2100", stops.get(0).getStop_code());
        assertEquals("21", stops.get(1).getStop_code());

        // Stop c, whose city is "a", comes before a and b, whose city is "b"; within that city, a
        // comes before b.
        Collections.sort(stops, new TrainStopComparator());
        assertEquals(List.of("c", "a", "b"), List.of(stops.get(0).getStop_name(), stops.get(1).getStop_name(), stops.get(2).getStop_name()));
        assertEquals("b", stops.get(1).getStop_city());
        // The "<->" separates the two ends, and the trailing "-2#" is gone from the second part.
        assertEquals(List.of("Haifa Center", "Atlit"), Util.getDirectionSplit("Haifa Center<->Atlit-2#"));
    }

    @Test
    public void scheduledTimesShowHoursAndMinutesWrappingPastMidnight() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ScheduledTime> times = new ArrayList<>();
        for (String time : new String[]{"08:05:00", "25:10:00", "24:00:00", "7:30"}) {
            times.add(new ScheduledTime(new JSONObject().put("trip_id", "t").put("stop_id", "s").put("arrival_time", time).put("departure_time", time).put("drop_off_type", 0).put("pickup_type", 0).put("stop_sequence", "1")));
        }
        ScheduledTimesAdapter adapter = new ScheduledTimesAdapter(app, times);
        // Hours of 24 and above wrap past midnight: 25:10:00 shows 01:10 and 24:00:00 shows 00:00.
        // Seconds are dropped, and the short "7:30" keeps its single-digit hour.
        String[] shown = {"08:05", "01:10", "00:00", "7:30"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], text(adapter.getView(i, null, new FrameLayout(app)), R.id.time));
        }
    }

    private static VehicleJourney journey(String line, int minutesAway) {
        // Lenient single-quoted JSON. The arrival is now plus the given minutes plus 30 s, written
        // in Gson's default Date form with its quotes stripped so it fits inside a quoted value.
        // The extra half minute keeps the whole-minute count at minutesAway while the test runs.
        // LineRef is the line name followed by "1".
        String json = "{LineRef:'" + line + "1',PublishedLineName:'" + line + "',OperatorRef:'3',DestinationRef:1,"
                + "MonitoredCall:{ExpectedArrivalTime:'" + new Gson().toJson(new Date(System.currentTimeMillis() + minutesAway * 60000L + 30000)).replace("\"", "") + "'}}";
        return new Gson().fromJson(json, VehicleJourney.class);
    }

    @Test
    public void pinnedJourneysSortFirstThenBySoonestArrival() {
        FavoriteJourneyManager pins = FavoriteJourneyManager.getInst(RuntimeEnvironment.getApplication());
        List<VehicleJourney> journeys = new ArrayList<>(Arrays.asList(journey("5", 12), journey("7", 3), journey("9", 8)));
        Collections.sort(journeys);
        assertEquals(List.of("7", "9", "5"), List.of(journeys.get(0).getPublishedLineName(), journeys.get(1).getPublishedLineName(), journeys.get(2).getPublishedLineName()));
        assertEquals(3, journeys.get(0).getArrivalTimeInMinutes());
        VehicleJourney soon = journey("1", 3);
        // Both journeys are 3 minutes away, but soon arrives 40 s later. The negative compareTo
        // shows that the order uses the exact time, not whole minutes.
        soon.MonitoredCall.setExpectedArrivalTime(new Date(journeys.get(0).MonitoredCall.getExpectedArrivalTime().getTime() + 40000));
        assertTrue(journeys.get(0).compareTo(soon) < 0);

        pins.addFavoriteJourney(journey("5", 40));
        Collections.sort(journeys);
        assertEquals("5", journeys.get(0).getPublishedLineName());
        assertEquals("7", journeys.get(1).getPublishedLineName());
    }

    @Test
    public void historyKeepsTheTenNewestStopsMovingARepeatToTheFront() throws Exception {
        HistoryManager history = HistoryManager.getInst(RuntimeEnvironment.getApplication());
        // Stops 0 to 11 are added and the list is capped at ten newest, leaving 11 down to 2.
        // Re-adding 5 moves it to the front, giving 5, 11, 10, 9, 8, 7, 6, 4, 3, 2, so the list
        // stays at ten and ends with 2.
        for (int i = 0; i < 12; i++) {
            history.addHistory(stop("" + i, "s" + i, "x, y"));
        }
        history.addHistory(stop("5", "s5", "x, y"));
        forgetSingletons();
        List<Stop> kept = HistoryManager.getInst(RuntimeEnvironment.getApplication()).getAllStops();
        assertEquals(10, kept.size());
        assertEquals("5", kept.get(0).getStop_code());
        assertEquals("11", kept.get(1).getStop_code());
        assertEquals("2", kept.get(9).getStop_code());
    }

    @Test
    public void versionsCompareUpToTheGivenLevel() {
        // Only the first n levels are compared: at 2 levels 1.2.3 equals 1.2.0, and at 3 levels it
        // is greater. The third case shows that parts compare as numbers (2 is less than 10).
        assertFalse(new Version("1.2.3").isGraterThan(new Version("1.2.0"), 2));
        assertTrue(new Version("1.2.3").isGraterThan(new Version("1.2.0"), 3));
        assertFalse(new Version("1.2").isGraterThan(new Version("1.10"), 4));
        assertTrue(new Version("").isZero());
    }

    @Test
    public void anEmptyOrUnreadableArrivalsAnswerGivesNoJourneys() throws Exception {
        String[] body = {""};
        // Port 0 lets the system choose a free port. The one-element array lets the handler pick
        // up the body that is changed after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body, which covers the empty answer.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String previous = System.getProperty("wimb.server");
        System.setProperty("wimb.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            assertTrue(new StopTimesClient().getStopTimes("21001").isEmpty());
            body[0] = "<html>error</html>";
            assertTrue(new StopTimesClient().getStopTimes("21001").isEmpty());
        } finally {
            System.setProperty("wimb.server", previous);
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerGivesEmptyListsAndAgencyIconsFallBack() {
        String server = System.getProperty("wimb.server");
        // Nothing answers at this address, so both clients take their failure path and must return
        // empty lists.
        System.setProperty("wimb.server", "http://127.0.0.1:9");
        try {
            assertTrue(new SearchClient().getRoutes("18").isEmpty());
            assertTrue(new StopTimesClient().getStopTimes("21001").isEmpty());
        } finally {
            System.setProperty("wimb.server", server);
        }
        // Agencies 3 and 7 share an icon, 5 has its own, and the unknown id "x" falls back to
        // agency_default.
        assertEquals(AgencyData.getAgencyRes("3"), AgencyData.getAgencyRes("7"));
        assertFalse(AgencyData.getAgencyRes("3") == AgencyData.getAgencyRes("5"));
        assertEquals(R.drawable.agency_default, AgencyData.getAgencyRes("x"));
    }
}
