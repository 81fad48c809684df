/*
 * Supplies the stack widget's collection views by returning a StackRemoteViewsFactory built from
 * the application context and the widget's intent.
 */
package com.almemex.mobile.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NewsWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
	    return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
