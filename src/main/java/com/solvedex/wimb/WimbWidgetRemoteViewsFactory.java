/*
 * Feeds the widget's list from a private copy of the favourite stops. onCreate and
 * onDataSetChanged refill the copy, and getCount and getViewAt read only from it, so the rows
 * follow FavoriteManager only after each refresh.
 */
package com.solvedex.wimb;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the widget's list: one per favourite stop, in FavoriteManager's order, which
 * WimbWidget.onReceive indexes with the row's "position".
 */
public class WimbWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context m_context;
    /**
     * Starts empty so that getCount gives 0 until onCreate has loaded the stops; onDestroy empties
     * it again.
     */
    private List<Stop> m_stops = new ArrayList<Stop>();

    public WimbWidgetRemoteViewsFactory(Context context, Intent intent) {
        m_context = context;
    }

    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    /**
     * Called on notifyAppWidgetViewDataChanged, which saving the favourites or the history sends.
     */
    @Override
    public void onDataSetChanged() {
        // getAllStops returns a copy, so a stop added or removed later does not change the rows
        // until this runs again.
        m_stops = FavoriteManager.getInst(m_context).getAllStops();
    }

    @Override
    public void onDestroy() {
        m_stops.clear();
    }

    @Override
    public int getCount() {
        return m_stops.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Stop stop = m_stops.get(position);
        RemoteViews row = new RemoteViews(m_context.getPackageName(), R.layout.widget_item);
        row.setTextViewText(R.id.stopName, stop.getStop_name());
        row.setTextViewText(R.id.stopCode, stop.getStop_code());
        // Filled into WimbWidget's broadcast template.
        Intent fillInIntent = new Intent();
        // This index into m_stops is read back by WimbWidget as an index into FavoriteManager's
        // list. The two match only while they hold the same stops in the same order.
        fillInIntent.putExtra("position", position);
        row.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its own default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single widget_item layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
