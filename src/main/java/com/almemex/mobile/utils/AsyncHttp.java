/*
 * Builds a loopj asynchronous HTTP client that sends the app's user agent with its requests.
 */
package com.almemex.mobile.utils;

import android.content.Context;

import com.almemex.mobile.MyApp;
import com.loopj.android.http.AsyncHttpClient;

public class AsyncHttp extends AsyncHttpClient {
    public AsyncHttp(Context mContext) {
        super();
        setUserAgent(MyApp.getAppUserAgent());
    }
}
