package com.solvedex.wimb;

import java.util.HashMap;
import java.util.Map;

/**
 * Agency names from the server, loaded once off the UI thread and kept, and an icon per agency.
 */
public class AgencyData {

    private static final int[] s_agencyIcons = {R.drawable.agency_1, R.drawable.agency_2,
            R.drawable.agency_3, R.drawable.agency_4};
    private static volatile Map<String, String> s_agencyNames = new HashMap<String, String>();

    /**
     * Makes a network call, so it runs off the UI thread. Once a list has arrived, later calls do
     * nothing; an empty or failed answer leaves the next call to try again.
     */
    public static synchronized void load() {
        if (!s_agencyNames.isEmpty()) {
            return;
        }
        Map<String, String> names = new HashMap<String, String>();
        for (Agency agency : new SearchClient().getAgencies()) {
            names.put(agency.getAgency_id(), agency.getAgency_name());
        }
        s_agencyNames = names;
    }

    /**
     * An unknown id, or one asked for before the names have arrived, gives "".
     */
    public static String getAgencyName(String agencyId) {
        String name = s_agencyNames.get(agencyId);
        return name == null ? "" : name;
    }

    /**
     * The numeric id picks one of the icons; an id that is not a number gets the default icon.
     */
    public static int getAgencyRes(String agencyId) {
        try {
            return s_agencyIcons[Math.abs(Integer.parseInt(agencyId) % s_agencyIcons.length)];
        } catch (NumberFormatException e) {
            return R.drawable.agency_default;
        }
    }
}
