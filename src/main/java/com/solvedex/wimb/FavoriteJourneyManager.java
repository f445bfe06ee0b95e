package com.solvedex.wimb;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton with the journeys the user pinned, kept as Journey objects in the
 * app-private file "FavoriteJourneys" and matched with Journey.isSameJourney.
 */
public class FavoriteJourneyManager {

    private static FavoriteJourneyManager inst = null;
    private Context m_context;
    private List<Journey> m_journeys;
    private String c_journeysFileName = "FavoriteJourneys";

    private FavoriteJourneyManager(Context context) {
        m_context = context;
        m_journeys = SerializedListFile.load(context, c_journeysFileName);
    }

    /**
     * Only the first caller's context is stored. BaseActivity makes the manager when the app
     * starts, so later calls, VehicleJourney.compareTo's among them, may pass null.
     */
    public static FavoriteJourneyManager getInst(Context context) {
        if (inst == null) {
            inst = new FavoriteJourneyManager(context);
        }
        return inst;
    }

    public boolean isJourneyFavorite(VehicleJourney vehicleJourney) {
        for (Journey journey : m_journeys) {
            if (journey.isSameJourney(vehicleJourney)) {
                return true;
            }
        }
        return false;
    }

    public void addFavoriteJourney(VehicleJourney vehicleJourney) {
        if (!isJourneyFavorite(vehicleJourney)) {
            m_journeys.add(new Journey(vehicleJourney));
            SerializedListFile.save(m_context, c_journeysFileName, m_journeys);
        }
    }

    public void removeFavoriteJourney(VehicleJourney vehicleJourney) {
        Iterator<Journey> iterator = m_journeys.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isSameJourney(vehicleJourney)) {
                iterator.remove();
            }
        }
        SerializedListFile.save(m_context, c_journeysFileName, m_journeys);
    }
}
