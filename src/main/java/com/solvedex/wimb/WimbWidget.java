package com.solvedex.wimb;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class WimbWidget extends AppWidgetProvider {

    /**
     * Builds and pushes the full view tree for a single widget instance.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // given the appWidgetId as parameter the intent  conveys what app-side component of our app is supposed to supply the
        // RemoteViewsFactory for our list view


        // Indicate that the App Widgets' list view should use the collection of favorite stops.
        // The collection is being provided, when necessary, by the given RemoteViewsService(we want to connect the Widget with the widget service).
        Intent serviceIntent = new Intent(context, WimbWidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // When intents are compared, the extras are ignored, so we need to embed the extras
        // into the data so that the extras will not be ignored.
        // the intent is used to supply the
        // RemoteViewsFactory for our list view and also stores the widget Id.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews rw = new RemoteViews(context.getPackageName(), R.layout.wimb_widget);

        //R.id.favorite_stops is the list view in the widget layout
        rw.setRemoteAdapter(appWidgetId, R.id.favorite_stops, serviceIntent);
        //R.id.empty_view is the view that will  be shown if the data set is empty
        rw.setEmptyView(R.id.favorite_stops, R.id.empty_view);
        Intent clickIntent = new Intent(context,
                FavoriteActivity.class);
        PendingIntent clickPI = PendingIntent
                .getActivity(context, 0,
                        clickIntent,
                        0);
        rw.setOnClickPendingIntent(R.id.widget_title, clickPI);
        // Here we setup the a pending intent template. Individuals items of a collection
        // cannot setup their own pending intents, instead, the collection as a whole can
        // setup a pending intent template, and the individual items can set a fillInIntent
        // to create unique behavior on an item to item basis.
        Intent itemClickIntent = new Intent(context, WimbWidget.class);
        // Item clicks are broadcast back to this provider, and onReceive reads a "position" extra
        // from them. Request code 0 with FLAG_UPDATE_CURRENT means every widget shares this one
        // PendingIntent.
        PendingIntent itemClickPendingIntent = PendingIntent.getBroadcast(context, 0, itemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rw.setPendingIntentTemplate(R.id.favorite_stops, itemClickPendingIntent);


        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, rw);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so the standard widget broadcasts are still dispatched. Those carry no
        // "position", so the -1 default skips navigation.
        super.onReceive(context, intent);
        int position = intent.getIntExtra("position",-1);
        if(position > -1){
            // Position indexes the current favourites list, so it must match the order in which
            // the list view was filled.
            Stop stop =FavoriteManager.getInst(context).getAllStops().get(position);
            // Train stops open the train screen; every other stop type opens StationActivity.
            if(stop.getStop_type() == StopType.TRAIN)
                TrainStationActivity.start(context,stop);
            else
                StationActivity.start(context,stop,true);
        }
    }


}
