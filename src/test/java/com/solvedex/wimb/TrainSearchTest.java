/*
 * Checks the train-station search screen: the full list with its order and favorite marks,
 * filtering by typed text, opening a station, and the empty state when the search fails.
 */
package com.solvedex.wimb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the train stations. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest extends AppTestSupport {

    @Test
    public void listsEveryStationByCityThenNameFiltersAndOpensOne() {
        // A favorite is set first so that one row, the third, shows a visible mark while the rest
        // stay INVISIBLE, not GONE.
        FavoriteManager.getInst(RuntimeEnvironment.getApplication()).addFavorite(StationTest.stop("37002"));
        SearchTrainActivity search = launch(SearchTrainActivity.class, new Intent());
        ListView list = shownList(search);
        assertEquals(5, list.getAdapter().getCount());
        String[] expected = {"תחנת רכבת בנימינה, בנימינה", "תחנת רכבת חוף הכרמל, חיפה", "תחנת רכבת חיפה בת גלים, חיפה",
                "תחנת רכבת חיפה מרכז, חיפה", "תחנת רכבת עתלית, עתלית"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(row(list, i), R.id.stopName));
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, row(list, i).findViewById(R.id.favorite).getVisibility());
        }

        EditText box = search.findViewById(R.id.search_text);
        box.setText("חיפה");
        // Filtering is not immediate, hence waitFor: the city text matches its three rows, a
        // partial name gives one, and empty text restores all five.
        waitFor(() -> list.getAdapter().getCount() == 3);
        box.setText("עתל");
        waitFor(() -> list.getAdapter().getCount() == 1);
        box.setText("");
        waitFor(() -> list.getAdapter().getCount() == 5);

        // Row 3 of the restored full list is opened; the stop travels as JSON in the stop extra.
        list.performItemClick(row(list, 3), 3, 0);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(TrainStationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("37001", new Gson().fromJson(opened.getStringExtra("stop"), Stop.class).getStop_code());
    }

    @Test
    public void aFailedSearchShowsNoResult() {
        // Tasks are held so no real search result can arrive and undo the state set below.
        holdTasks();
        SearchTrainActivity search = launch(SearchTrainActivity.class, new Intent());
        // SearchTask delivers null when the search throws
        search.onSearchResult(null);
        assertTrue(shown(search, R.id.no_result));
        assertFalse(shown(search, R.id.progressBar));
    }
}
