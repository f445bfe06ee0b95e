package com.solvedex.wimb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Every screen extends this. Screens call setContentView before super.onCreate, so the layout's
 * R.id.toolbar is found here and becomes the action bar. Its menu opens the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // What the app needs once at its start. The managers are made with a context here, before
        // any adapter sorts journeys through FavoriteJourneyManager.getInst(null).
        Context appContext = getApplicationContext();
        Util.setUserId(appContext);
        FavoriteManager.getInst(appContext);
        FavoriteJourneyManager.getInst(appContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AgencyData.load();
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search_line) {
            MainActivity.start(this, SearchType.ROUTE_NUM);
        } else if (id == R.id.menu_search_stop) {
            MainActivity.start(this, SearchType.STATION);
        } else if (id == R.id.menu_nearby) {
            // "0" starts the search at once, as a granted location permission does.
            MainActivity.start(this, SearchType.LOCATION, "0");
        } else if (id == R.id.menu_train) {
            SearchTrainActivity.start(this);
        } else if (id == R.id.menu_favorites) {
            startActivity(new Intent(this, FavoriteActivity.class));
        } else if (id == R.id.menu_history) {
            HistoryActivity.start(this);
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
