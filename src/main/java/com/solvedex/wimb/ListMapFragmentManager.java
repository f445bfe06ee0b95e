/*
 * Toggles the activity's R.id.list_frame between the list fragment and the map fragment of a
 * SearchResults, starting in LIST. switchView flips the stored type, and then setupCurrentView
 * sets the R.id.mapOrList icon and swaps the fragment. The icon therefore always shows the view
 * that the next press would switch to.
 */
package com.solvedex.wimb;

import android.app.Activity;
import android.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ListMapFragmentManager {

    private Activity m_activity;
    private FragmentType m_viewType;

    public FragmentType getViewType() {
        return m_viewType;
    }

    public ListMapFragmentManager(Activity activity) {
        m_viewType = FragmentType.LIST;
        m_activity = activity;
    }

    public void setupCurrentView(SearchResults routeResult) {
        FloatingActionButton button = (FloatingActionButton)m_activity.findViewById(R.id.mapOrList);
        button.setImageResource(getImageResource());
        switchFragment(routeResult);
    }

    public void switchView(SearchResults routeResult) {
        switchType();
        setupCurrentView(routeResult);
    }

    private void switchFragment(SearchResults routeResult) {

        FragmentTransaction ft;
        // With no result yet, or a finishing activity, no fragment is swapped; the type and icon
        // have already changed by this point.
        if (routeResult != null && !m_activity.isFinishing()) {
            ft = m_activity.getFragmentManager().beginTransaction();
            switch (m_viewType) {
                case LIST:
                    ft.replace(R.id.list_frame, routeResult.getListFragment());
                    break;
                case MAP:
                    ft.replace(R.id.list_frame, routeResult.getMapFragment());
                    break;
            }
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Any type other than LIST becomes LIST.
     */
    private void switchType() {
        switch (m_viewType) {
            case LIST:
                m_viewType = FragmentType.MAP;
                break;
            default:
                m_viewType = FragmentType.LIST;
                break;
        }
    }

    private int getImageResource() {
        // returning the OPPOSITE of the fragment type
        // if LIST is the type then MAP is returned
        switch (m_viewType) {
            case MAP:
                return android.R.drawable.ic_dialog_dialer;
            default:
                return android.R.drawable.ic_dialog_map;
        }
    }
}
