package com.solvedex.wimb;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton with the user's favourite stops, kept in the app-private file
 * "FavoriteStops". Stops match through Stop.equals, by code.
 */
public class FavoriteManager {

    private static FavoriteManager inst = null;
    private Context m_context;
    private List<Stop> m_stops;
    private String c_favoritesFileName = "FavoriteStops";

    private FavoriteManager(Context context) {
        m_context = context;
        m_stops = SerializedListFile.load(context, c_favoritesFileName);
    }

    /**
     * Only the first caller's context is stored.
     */
    public static FavoriteManager getInst(Context context) {
        if (inst == null) {
            inst = new FavoriteManager(context);
        }
        return inst;
    }

    public boolean isStopFavorite(Stop stop) {
        return m_stops.contains(stop);
    }

    public void addFavorite(Stop stop) {
        if (!isStopFavorite(stop)) {
            m_stops.add(stop);
            save();
        }
    }

    public void removeFavorite(Stop stop) {
        m_stops.remove(stop);
        save();
    }

    /**
     * Like HistoryManager.save, this refreshes every WimbWidget's list of favourite stops.
     */
    private void save() {
        SerializedListFile.save(m_context, c_favoritesFileName, m_stops);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(m_context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(m_context, WimbWidget.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.favorite_stops);
    }

    /**
     * Returns a copy, in the order the stops were added.
     */
    public List<Stop> getAllStops() {
        return new ArrayList<Stop>(m_stops);
    }
}
