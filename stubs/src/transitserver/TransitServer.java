// Stand-in for the app's own server, which can't be had here: a small working HTTP server on
// 127.0.0.1 that computes every answer from the transit data set in stubs/transit.json (agencies,
// stops, and lines with their stop order, minutes between stops, headway and days without
// service). Each line runs in both directions, round the clock, trips leaving its first stop every
// headway minutes from midnight. Point the app at it with -Dwimb.server=<the address start() returns>.
package transitserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TransitServer {

    /** How far StopsByLocation looks, in metres. */
    static final double NEARBY_METRES = 2000;
    /** How far ahead StopsTimes looks, in minutes. */
    static final int AHEAD_MINUTES = 60;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static String s_url;

    static final class StopData {
        String code, name, desc;
        double lat, lon;
        boolean train;
    }

    static final class LineData {
        String id, agency, type;
        int headway;
        List<String> stops = new ArrayList<>();
        List<Integer> minutes = new ArrayList<>();
        List<String> noService = new ArrayList<>();
        @com.google.gson.annotations.SerializedName("short")
        String shortName;
    }

    /** One direction of a line: its stops in order and the minutes from the first stop to each. */
    static final class RouteDir {
        String routeId;
        int direction;
        LineData line;
        List<StopData> stops = new ArrayList<>();
        int[] offsets;

        boolean runsOn(LocalDate day) {
            return !line.noService.contains(day.getDayOfWeek().name());
        }

        int indexOf(String stopCode) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).code.equals(stopCode)) {
                    return i;
                }
            }
            return -1;
        }
    }

    private final JsonArray agencies;
    private final Map<String, StopData> stops = new LinkedHashMap<>();
    private final List<RouteDir> routes = new ArrayList<>();
    private final ZoneId zone = ZoneId.systemDefault();

    TransitServer(Reader data) {
        JsonObject root = new Gson().fromJson(data, JsonObject.class);
        agencies = root.getAsJsonArray("agencies");
        for (JsonElement e : root.getAsJsonArray("stops")) {
            StopData stop = new Gson().fromJson(e, StopData.class);
            stops.put(stop.code, stop);
        }
        for (JsonElement e : root.getAsJsonArray("lines")) {
            LineData line = new Gson().fromJson(e, LineData.class);
            for (int direction = 1; direction <= 2; direction++) {
                RouteDir route = new RouteDir();
                route.routeId = line.id + direction;
                route.direction = direction;
                route.line = line;
                route.offsets = new int[line.stops.size()];
                for (int i = 0; i < line.stops.size(); i++) {
                    // the second direction runs the stops, and the minutes between them, backwards
                    int k = direction == 1 ? i : line.stops.size() - 1 - i;
                    route.stops.add(stops.get(line.stops.get(k)));
                    if (i > 0) {
                        int hop = line.minutes.get(direction == 1 ? i - 1 : k);
                        route.offsets[i] = route.offsets[i - 1] + hop;
                    }
                }
                routes.add(route);
            }
        }
    }

    /** Starts the server once on 127.0.0.1 and a free port, with the data set in stubs/, and returns its address. */
    public static synchronized String start() throws IOException {
        if (s_url == null) {
            TransitServer transit;
            try (Reader reader = new FileReader("stubs/transit.json", StandardCharsets.UTF_8)) {
                transit = new TransitServer(reader);
            }
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", transit::handle);
            server.start();
            s_url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return s_url;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        JsonArray answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), query, Instant.now());
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] body = (answer == null ? "[]" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to one request, or null for an unknown path or a request missing its parameters. */
    JsonArray answer(String path, Map<String, String> q, Instant now) {
        switch (path) {
            case "/api/search/Agencies":
                return agencies;
            case "/api/search/Route":
                return routesWhere(q.get("routeName"), null);
            case "/api/search/StopRoutes2":
                return routesWhere(null, q.get("stopCode"));
            case "/api/search/StopsByRoute":
                return stopsByRoute(q.get("routeId"));
            case "/api/search/Stop":
                return stopsMatching(q.get("stopCode"));
            case "/api/search/StopsByLocation":
                return stopsNear(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
            case "/api/search/TrainStops":
                return trainStops();
            case "/api/search/ScheduledTime2":
                return scheduledTimes(q.get("routeIds"), q.get("stopCode"), q.get("time"));
            case "/api/v3/StopsTimes":
                return stopTimes(q.get("stopCode"), "true".equals(q.get("addRoute")), now);
            default:
                return null;
        }
    }

    /** Routes whose short name starts with the term, or that stop at the stop. */
    private JsonArray routesWhere(String namePrefix, String stopCode) {
        JsonArray out = new JsonArray();
        for (RouteDir route : routes) {
            boolean match = namePrefix != null ? route.line.shortName.startsWith(namePrefix)
                    : route.indexOf(stopCode) >= 0;
            if (match) {
                out.add(routeJson(route));
            }
        }
        return out;
    }

    private JsonObject routeJson(RouteDir route) {
        StopData from = route.stops.get(0);
        StopData to = route.stops.get(route.stops.size() - 1);
        JsonObject o = new JsonObject();
        o.addProperty("route_id", route.routeId);
        o.addProperty("agency_id", route.line.agency);
        o.addProperty("route_short_name", route.line.shortName);
        o.addProperty("route_long_name", from.name + "-" + city(from) + "<->" + to.name + "-" + city(to)
                + "-" + route.direction + "#");
        o.addProperty("route_type", route.line.type);
        o.addProperty("route_color", "");
        o.addProperty("route_desc", route.line.id + "-" + route.direction);
        return o;
    }

    private JsonArray stopsByRoute(String routeId) {
        JsonArray out = new JsonArray();
        for (RouteDir route : routes) {
            if (route.routeId.equals(routeId)) {
                for (int i = 0; i < route.stops.size(); i++) {
                    out.add(stopJson(route.stops.get(i), i + 1));
                }
            }
        }
        return out;
    }

    /** Bus stops whose code starts with the term or whose name holds it. */
    private JsonArray stopsMatching(String term) {
        JsonArray out = new JsonArray();
        for (StopData stop : stops.values()) {
            if (!stop.train && (stop.code.startsWith(term) || stop.name.contains(term))) {
                out.add(stopJson(stop, 0));
            }
        }
        return out;
    }

    /** Bus stops within NEARBY_METRES of the point, nearest first. */
    private JsonArray stopsNear(double lat, double lon) {
        List<StopData> near = new ArrayList<>();
        for (StopData stop : stops.values()) {
            if (!stop.train && metres(lat, lon, stop) <= NEARBY_METRES) {
                near.add(stop);
            }
        }
        near.sort(Comparator.comparingDouble(s -> metres(lat, lon, s)));
        JsonArray out = new JsonArray();
        for (StopData stop : near) {
            out.add(stopJson(stop, 0));
        }
        return out;
    }

    private JsonArray trainStops() {
        JsonArray out = new JsonArray();
        for (StopData stop : stops.values()) {
            if (stop.train) {
                out.add(stopJson(stop, 0));
            }
        }
        return out;
    }

    /** Each trip of the routes at the stop on that date's service day, by time. */
    private JsonArray scheduledTimes(String routeIds, String stopCode, String time) {
        LocalDate day = LocalDate.parse(time.substring(0, 10));
        List<JsonObject> found = new ArrayList<>();
        for (String routeId : routeIds.split(",")) {
            for (RouteDir route : routes) {
                int at = route.indexOf(stopCode);
                if (!route.routeId.equals(routeId) || at < 0 || !route.runsOn(day)) {
                    continue;
                }
                for (int start = 0; start < 24 * 60; start += route.line.headway) {
                    int arrival = start + route.offsets[at];
                    String hms = String.format("%02d:%02d:00", arrival / 60, arrival % 60);
                    JsonObject o = new JsonObject();
                    o.addProperty("trip_id", tripId(route, day, start));
                    o.addProperty("stop_id", stopCode);
                    o.addProperty("arrival_time", hms);
                    o.addProperty("departure_time", hms);
                    o.addProperty("drop_off_type", 0);
                    o.addProperty("pickup_type", at == route.stops.size() - 1 ? 1 : 0);
                    o.addProperty("stop_sequence", String.valueOf(at + 1));
                    found.add(o);
                }
            }
        }
        // HH:MM:SS with two-digit hours sorts as text
        found.sort(Comparator.comparing(o -> o.get("arrival_time").getAsString()));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return out;
    }

    /**
     * The trips due at the stop in the coming AHEAD_MINUTES, from the timetable and the time now.
     * A trip that is at the stop now is marked VehicleAtStop. Service days from yesterday (trips
     * past midnight) to tomorrow are looked at.
     */
    JsonArray stopTimes(String stopCode, boolean addRoute, Instant now) {
        JsonArray out = new JsonArray();
        LocalDate today = now.atZone(zone).toLocalDate();
        for (RouteDir route : routes) {
            int at = route.indexOf(stopCode);
            if (at < 0) {
                continue;
            }
            for (LocalDate day = today.minusDays(1); !day.isAfter(today.plusDays(1)); day = day.plusDays(1)) {
                if (!route.runsOn(day)) {
                    continue;
                }
                ZonedDateTime midnight = day.atStartOfDay(zone);
                for (int start = 0; start < 24 * 60; start += route.line.headway) {
                    Instant departure = midnight.plusMinutes(start).toInstant();
                    Instant arrival = departure.plusSeconds(60L * route.offsets[at]);
                    if (arrival.isBefore(now.minusSeconds(30)) || !arrival.isBefore(now.plusSeconds(60L * AHEAD_MINUTES))) {
                        continue;
                    }
                    out.add(journeyJson(route, day, start, departure, arrival, now, addRoute));
                }
            }
        }
        return out;
    }

    private JsonObject journeyJson(RouteDir route, LocalDate day, int start, Instant departure, Instant arrival,
                                   Instant now, boolean addRoute) {
        StopData last = route.stops.get(route.stops.size() - 1);
        JsonObject o = new JsonObject();
        o.addProperty("LineRef", route.routeId);
        o.addProperty("PublishedLineName", route.line.shortName);
        o.addProperty("OperatorRef", route.line.agency);
        o.addProperty("DestinationRef", Integer.parseInt(last.code));
        o.addProperty("DestinationName", last.name);
        JsonObject ref = new JsonObject();
        ref.addProperty("DataFrameRef", day.toString());
        ref.addProperty("DatedVehicleJourneyRef", tripId(route, day, start));
        o.add("FramedVehicleJourneyRef", ref);
        JsonObject call = new JsonObject();
        call.addProperty("VehicleAtStop", !arrival.isAfter(now));
        call.addProperty("ExpectedArrivalTime", ISO.format(arrival.atZone(zone)));
        o.add("MonitoredCall", call);
        double[] where = vehicleLocation(route, (now.toEpochMilli() - departure.toEpochMilli()) / 60000.0);
        JsonObject location = new JsonObject();
        location.addProperty("Latitude", where[0]);
        location.addProperty("Longitude", where[1]);
        o.add("VehicleLocation", location);
        if (addRoute) {
            JsonArray stopsJson = new JsonArray();
            for (int i = 0; i < route.stops.size(); i++) {
                JsonObject stop = stopJson(route.stops.get(i), i + 1);
                stop.addProperty("stop_type", route.stops.get(i).train ? "TRAIN" : "BUS");
                stopsJson.add(stop);
            }
            o.add("Route", stopsJson);
        }
        return o;
    }

    /** Where a vehicle is, minutes after leaving the first stop: between the two stops it is between now. */
    static double[] vehicleLocation(RouteDir route, double minutes) {
        List<StopData> s = route.stops;
        if (minutes <= 0) {
            return new double[]{s.get(0).lat, s.get(0).lon};
        }
        for (int i = 1; i < s.size(); i++) {
            if (minutes <= route.offsets[i]) {
                double part = (minutes - route.offsets[i - 1]) / (route.offsets[i] - route.offsets[i - 1]);
                StopData a = s.get(i - 1), b = s.get(i);
                return new double[]{a.lat + (b.lat - a.lat) * part, a.lon + (b.lon - a.lon) * part};
            }
        }
        StopData end = s.get(s.size() - 1);
        return new double[]{end.lat, end.lon};
    }

    private JsonObject stopJson(StopData stop, int sequence) {
        JsonObject o = new JsonObject();
        o.addProperty("stop_id", "1" + stop.code);
        o.addProperty("stop_code", stop.code);
        o.addProperty("stop_name", stop.name);
        o.addProperty("stop_desc", stop.desc);
        o.addProperty("location_type", "0");
        o.addProperty("parent_station", "");
        o.addProperty("zone_id", "1");
        o.addProperty("stop_lon", stop.lon);
        o.addProperty("stop_lat", stop.lat);
        o.addProperty("stop_sequence", sequence);
        return o;
    }

    private static String tripId(RouteDir route, LocalDate day, int start) {
        return route.routeId + "_" + day.toString().replace("-", "") + "_" + String.format("%04d", start / 60 * 100 + start % 60);
    }

    private static String city(StopData stop) {
        return stop.desc.substring(stop.desc.indexOf(',') + 1).trim();
    }

    /** Distance on the ground, by the equirectangular approximation (good for a few km). */
    static double metres(double lat, double lon, StopData stop) {
        double x = Math.toRadians(stop.lon - lon) * Math.cos(Math.toRadians((lat + stop.lat) / 2));
        double y = Math.toRadians(stop.lat - lat);
        return Math.sqrt(x * x + y * y) * 6371000;
    }
}
