/*
 * Reads the GPS last-known location only when the GPS provider is enabled and fine-location
 * permission is granted. If GPS is off, a red Snackbar is shown on the UI thread. If permission is
 * missing, it is requested only once, and a preference records that. Every caller shares one
 * eagerly created instance, which also serves as the listener for one-shot GPS updates.
 */
package com.solvedex.wimb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

public class WimbLocationManager implements LocationListener {

    private static WimbLocationManager s_inst = new WimbLocationManager();

    public static WimbLocationManager getInst()
    {
        return s_inst;
    }

    /**
     * Preference key whose true value means the permission request has already been made.
     */
    final String c_preferencesName = "LocationPermission";

    /**
     * The same checks run here, so a false result may come with a Snackbar or a permission dialog.
     */
    public boolean isGpsEnabledWithPermission(@NonNull Context context){
       return performCheckList(context);
    }

    public Location getLastKnownLocation(@NonNull Context context) {
        if (!performCheckList(context))
            return null;

        // Reached only after both checks pass, so the provider is enabled and permission is held.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (result == null) {
            // No cached fix yet: ask for a fresh one so a later call can succeed
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
            // Null here is not permanent; it also means an update is pending.
            return null;
        }
        return result;
    }


    private boolean performCheckList(Context context) {
        // The && short-circuits, so permission is checked, and possibly requested, only when GPS
        // is enabled.
        if (checkGpsEnabled(context) && checkPermission(context)) {
            return true;
        }
        return false;
    }
    private boolean checkGpsEnabled(@NonNull final Context context)    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            ((Activity)context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The Snackbar is anchored to the toolbar view, which must exist in the
                    // Activity's layout.
                    Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(R.id.toolbar), "ה GPS סגור, אנא פתחו אותו ונסו שנית",
                            Snackbar.LENGTH_LONG );
                    View view = snackbar.getView();
                    view.setBackgroundColor(Color.RED);
                    // Reaches into the Material Snackbar's text view to recolor and embolden the
                    // message.
                    TextView tv = (TextView) view.findViewById(com.google.android.material.R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                    snackbar.show();
                }
            });

            return false;
        }
        return true;
    }

    private boolean checkPermission(@NonNull Context context)
    {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only ask once; the preference records that the request was already made
            if (!Util.LoadPreferencesBoolean(context, c_preferencesName, false)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                Util.savePreferenceBoolean(context, c_preferencesName, true);


            }

            // Still false right after a request, because the grant arrives later and
            // asynchronously.
            return false;
        }
        return true;
    }



    /**
     * Asks every time, ignoring the once-only preference, with the same request code 1 as
     * checkPermission.
     */
    public void requestPermission(@NonNull Context context)
    {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

}
