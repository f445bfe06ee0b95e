/*
 * Supplies the home-screen widget's list with a factory built from the application context and the
 * intent that carries the widget id.
 */
package com.solvedex.wimb;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WimbWidgetService extends RemoteViewsService
{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WimbWidgetRemoteViewsFactory(
                this.getApplicationContext(),  intent);
    }


}
