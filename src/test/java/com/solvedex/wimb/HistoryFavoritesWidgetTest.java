package com.solvedex.wimb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 7, 12 and 13: history, the favourites screen and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFavoritesWidgetTest extends AppTestSupport {

    /**
     * Stop screens get the stop as a Gson JSON string in the "stop" extra; this reads back only
     * its code.
     */
    private static String openedStop(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("stop"), Stop.class).getStop_code();
    }

    @Test
    public void historyListsOpenedStationsNewestFirstOpensThemAndDeletesAfterAsking() {
        // 21004 is opened after 21001, so newest-first puts it ("הדר") in row 0 and 21001 ("תחנה
        // מרכזית") in row 1.
        StationTest.station("21001");
        StationTest.station("21004");
        HistoryActivity history = launch(HistoryActivity.class, new Intent());
        ListView list = shownList(history);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("הדר", text(row(list, 0), R.id.stopName));
        assertEquals("תחנה מרכזית", text(row(list, 1), R.id.stopName));

        // Row 1 is 21001, the stop opened first, so its code is the one expected in the started
        // intent.
        list.performItemClick(row(list, 1), 1, 0);
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("21001", openedStop(opened));

        history.findViewById(R.id.delete_history).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Pressing delete only shows the dialog, so both stops are still kept until the positive
        // button is pressed.
        assertTrue(HistoryManager.getInst(history).getAllStops().size() == 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // waitFor idles the main looper until the empty view shows. After that the list fragment
        // must also be gone from list_frame.
        waitFor(() -> shown(history, R.id.empty_history));
        assertTrue(HistoryManager.getInst(history).getAllStops().isEmpty());
        assertEquals(null, history.getFragmentManager().findFragmentById(R.id.list_frame));
    }

    @Test
    public void favoritesScreenListsTheFavoriteStopsAndOpensEachOnItsOwnScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing has been added yet, so the screen shows no_result instead of rows.
        FavoriteActivity empty = launch(FavoriteActivity.class, new Intent());
        assertTrue(shown(empty, R.id.no_result));

        FavoriteManager.getInst(app).addFavorite(StationTest.stop("21004"));
        FavoriteManager.getInst(app).addFavorite(StationTest.stop("37002"));
        // A new screen is launched so that its onResume builds the list from the two stops just
        // added.
        FavoriteActivity favorites = launch(FavoriteActivity.class, new Intent());
        ListView list = shownList(favorites);
        assertFalse(shown(favorites, R.id.no_result));
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is 21004 because getAllStops keeps the order of adding. It is not a train station,
        // so StationActivity opens.
        list.performItemClick(row(list, 0), 0, 0);
        Intent bus = shadowOf(favorites).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), bus.getComponent().getClassName());
        assertEquals("21004", openedStop(bus));
        // 37002 comes back as SearchType.TRAIN_STATION, the only case that goes to
        // TrainStationActivity.
        list.performItemClick(row(list, 1), 1, 0);
        Intent train = shadowOf(favorites).getNextStartedActivity();
        assertEquals(TrainStationActivity.class.getName(), train.getComponent().getClassName());
        assertEquals("37002", openedStop(train));
    }

    @Test
    public void theWidgetListsTheFavoriteStopsAndARowOpensItsStation() {
        Application app = RuntimeEnvironment.getApplication();
        FavoriteManager favorites = FavoriteManager.getInst(app);
        favorites.addFavorite(StationTest.stop("21004"));
        favorites.addFavorite(StationTest.stop("37002"));

        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WimbWidget.class, R.layout.wimb_widget);
        // The widget layout has to hold the favourite_stops list, because that is the view
        // FavoriteManager.save tells to refresh.
        assertTrue(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.favorite_stops) instanceof ListView);

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WimbWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // onCreate is called by hand, as the widget host would call it, before any row is read.
        factory.onCreate();
        assertEquals(2, factory.getCount());
        FrameLayout parent = new FrameLayout(app);
        // Each row is applied into a throwaway parent so its visible texts can be read: the stop
        // name, then the stop code.
        assertEquals(List.of("הדר", "21004"), visibleTexts(factory.getViewAt(0).apply(app, parent)));
        assertEquals(List.of("תחנת רכבת חיפה בת גלים", "37002"), visibleTexts(factory.getViewAt(1).apply(app, parent)));

        // The broadcast carries the position that a row's fill-in intent would add. Position 1 is
        // 37002 in the order of adding, a train station.
        new WimbWidget().onReceive(app, new Intent(app, WimbWidget.class).putExtra("position", 1));
        Intent train = shadowOf(app).getNextStartedActivity();
        assertEquals(TrainStationActivity.class.getName(), train.getComponent().getClassName());
        assertEquals("37002", openedStop(train));
        new WimbWidget().onReceive(app, new Intent(app, WimbWidget.class).putExtra("position", 0));
        assertEquals(StationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        favorites.removeFavorite(StationTest.stop("21004"));
        // Removing a favourite changes the count only after onDataSetChanged copies the list
        // again, so 2 drops to 1 here.
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
    }
}
