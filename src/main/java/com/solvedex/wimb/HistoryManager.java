/*
 * Keeps a most-recent-first list of up to ten stops in memory and mirrors it to a private app file
 * using Java serialization. One instance is built lazily by getInst; it loads the file and drops
 * null entries. addHistory, removeHistory and deleteAll each change the list and then write all of
 * it back through save. save also tells the home-screen widget that its R.id.favorite_stops data
 * changed, so the widget redraws from the new history. Callers read through getAllStops, which
 * returns a copy rather than the live list.
 */
package com.solvedex.wimb;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class HistoryManager {

    /**
     * Shared instance; the Context given to the first getInst call is the one used for all later
     * file and widget access.
     */
    private static HistoryManager inst = null;
    private Context m_context;
    private List<Stop> m_stops;
    /**
     * Capacity of the history; adding a stop not already present when the list is full drops the
     * last (oldest) entry.
     */
    private int c_numberOfStopsInHistory = 10;
    private String c_historyFileName = "HistoryStops";

    private HistoryManager(Context context) {
        m_context = context;
        m_stops = new ArrayList<Stop>();
        // clean null
        for (Stop stop: load()) {
            if (stop != null) {
                m_stops.add(stop);
            }
        }
    }

    public static HistoryManager getInst(Context context) {
        if (inst == null) {
            inst = new HistoryManager(context);
        }
        return inst;
    }

    public void addHistory(Stop stop) {
        if (stop == null) {
            return;
        }
        try {
            // Example: the list is full with [A..J], 10 entries, and K is added: 10 > 9, so index
            // 9 (J) goes and K lands at index 0, giving [K, A..I]. Adding C, which is already
            // present, moves C to the front and leaves the size unchanged.
            if (isStopHistory(stop)) {
                // remove here so the stop that the user marked would be first later
                m_stops.remove(stop);
            } else if (m_stops.size() > c_numberOfStopsInHistory - 1) {
                m_stops.remove(c_numberOfStopsInHistory - 1);
            }
            // always add the stop the user pressed because more important than title only
            m_stops.add(0, stop);
            save();
        } catch (Exception e) {
            // Any failure here, including one thrown from save, is only recorded; the in-memory
            // list may already have changed.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Membership and removal both rely on Stop's equals.
     */
    private boolean isStopHistory(Stop stop) {
        return m_stops.contains(stop);
    }

    private  boolean fileExists(Context context, String filename) {
        File file = context.getFileStreamPath(filename);
        return file != null && file.exists();
    }

    private List<Stop> load() {
        List<Stop> stops;

        try {
            // No file yet means no history, which gives an empty list rather than an error.
            if (!fileExists(m_context, c_historyFileName)) {
                return new ArrayList<Stop>();
            }

            FileInputStream fis = m_context.openFileInput(c_historyFileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // Reads back the list object written by save. If reading fails, for example on a
            // corrupt file, the catch below yields an empty history.
            stops = (List<Stop>) ois.readObject();
            ois.close();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            System.out.println("Problem serializing: " + ex);
            stops = new ArrayList<Stop>();
        }

        return stops;
    }

    /**
     * Replaces the live list only; nothing is written until the next save.
     */
    public void setStops(List<Stop> stops) {
        this.m_stops = stops;
    }

    public void save() {
        // MODE_PRIVATE replaces the file's contents on each save; try-with-resources closes the
        // file stream.
        try (FileOutputStream fos = m_context.openFileOutput(c_historyFileName, Context.MODE_PRIVATE)) {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(m_stops);
            os.flush();
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // This runs even after a failed write, so the widget is asked to refresh either way.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(m_context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(m_context, WimbWidget.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(ids, R.id.favorite_stops);
    }

    public void removeHistory(Stop stop) {
        m_stops.remove(stop);
        save();
    }

    public List<Stop> getAllStops() {
        // A shallow copy: the Stop objects are shared, but changes to the returned list do not
        // reach the history.
        return new ArrayList<Stop>(m_stops);
    }

    public void deleteAll() {
        m_stops.clear();
        save();
    }
}
