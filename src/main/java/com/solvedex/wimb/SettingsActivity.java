/*
 * Puts a PreferenceFragment built from R.xml.preferences into the layout's list_frame, below the
 * toolbar that BaseActivity makes the action bar.
 */
package com.solvedex.wimb;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The settings screen. Its rows write the default shared preferences that
 * Util.LoadPreferences*Default reads.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that BaseActivity can find R.id.toolbar in
        // it.
        setContentView(R.layout.activity_settings);
        super.onCreate(savedInstanceState);
        // Using replace rather than add keeps a single settings fragment in list_frame when
        // onCreate runs again, for example after a rotation.
        getFragmentManager().beginTransaction().replace(R.id.list_frame, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
