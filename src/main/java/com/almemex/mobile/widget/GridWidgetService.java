/*
 * Supplies the grid widget's collection views by returning a GridRemoteViewsFactory built from the
 * application context and the widget's intent.
 */
package com.almemex.mobile.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class GridWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new GridRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
