/*
 * Checks that each menu entry of BaseActivity opens its screen with the expected searchType and
 * searchTerm extras. Also checks that the settings rows are right-aligned with full-width titles.
 * Finally checks that two stored choices change a station screen: it no longer keeps the screen
 * on, and its rows use small text.
 */
package com.solvedex.wimb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 14 and 15: the menu that every screen has, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationSettingsTest extends AppTestSupport {

    @Test
    public void eachMenuEntryOpensItsScreen() {
        // Any screen will do, since the menu comes from BaseActivity; a non-null action bar shows
        // that the layout's toolbar was found.
        HistoryActivity screen = launch(HistoryActivity.class, new Intent());
        assertNotNull(screen.getSupportActionBar());
        // Each entry holds the menu item, the expected screen class, and the expected searchType
        // and searchTerm extras, with null where the intent carries none.
        Object[][] entries = {
                {R.id.menu_search_line, MainActivity.class, "ROUTE_NUM", null},
                {R.id.menu_search_stop, MainActivity.class, "STATION", null},
                {R.id.menu_nearby, MainActivity.class, "LOCATION", "0"},
                {R.id.menu_train, SearchTrainActivity.class, null, null},
                {R.id.menu_favorites, FavoriteActivity.class, null, null},
                {R.id.menu_history, HistoryActivity.class, null, null},
                {R.id.menu_settings, SettingsActivity.class, null, null}};
        for (Object[] entry : entries) {
            assertTrue(shadowOf(screen).clickMenuItem((Integer) entry[0]));
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), opened.getComponent().getClassName());
            assertEquals(entry[2], opened.getStringExtra("searchType"));
            assertEquals(entry[3], opened.getStringExtra("searchTerm"));
        }
    }

    /**
     * Asks the adapter for a fresh row view rather than reading a child attached to the list.
     */
    private static View settingRow(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void settingsRowsAreRightAlignedAndTheirValuesReachTheStationScreen() {
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        ListView list = settings.findViewById(android.R.id.list);
        // Three rows: keeping the screen on, the refresh rate and the station row style.
        assertEquals(3, list.getAdapter().getCount());
        String[] titles = {"השאר את המסך דולק בתחנה", "תדירות רענון (שניות)", "תצוגת שורות בתחנה"};
        for (int i = 0; i < 3; i++) {
            LinearLayout row = (LinearLayout) settingRow(list, i);
            // The row's last child holds the title text, and its horizontal gravity has to be
            // right.
            RelativeLayout texts = (RelativeLayout) row.getChildAt(row.getChildCount() - 1);
            // The mask drops the vertical bits, so a gravity of RIGHT combined with
            // CENTER_VERTICAL still equals RIGHT.
            assertEquals(Gravity.RIGHT, texts.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            TextView title = (TextView) texts.getChildAt(0);
            assertTrue(title instanceof AppCompatTextView);
            assertEquals(titles[i], title.getText().toString());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, title.getLayoutParams().width);
        }

        // Clicking row 0 turns keep-screen-on from its default true to false. Clicking row 2 opens
        // the row-style choice dialog.
        list.performItemClick(settingRow(list, 0), 0, 0);
        list.performItemClick(settingRow(list, 2), 2, 0);
        AlertDialog structure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the row-style list is stored as "small".
        shadowOf(structure).clickOnItem(1);
        // the preference posts this dismissal to the dialog's window, which Robolectric never attaches
        structure.dismiss();
        // The test polls because the write may land after the click; "regular" is the value
        // returned when nothing is stored.
        waitFor(() -> "small".equals(Util.LoadPreferencesStringDefault(settings, "station_view_structure", "regular")));
        assertFalse(Util.LoadPreferencesBooleanDefault(settings, "station_activity_screen_on", true));

        // A station opened now reads both settings, so the window lacks FLAG_KEEP_SCREEN_ON and
        // the rows are small.
        StationActivity station = StationTest.station("21001");
        assertFalse((station.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        TextView busNum = row(shownList(station), 0).findViewById(R.id.bus_num);
        // 14sp converted to pixels for this display; at a scaled density of 1 that is 14px, which
        // the bus number's text size must match within 0.01.
        float small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, station.getResources().getDisplayMetrics());
        assertEquals(small, busNum.getTextSize(), 0.01);
    }
}
