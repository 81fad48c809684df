/*
 * Shows a placeholder image at once. It then passes the "url" extra and the ImageView to
 * ImageLoader.DisplayImage, which fills in the picture. The "title" extra becomes the screen
 * title.
 */
package com.almemex.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.almemex.mobile.utils.ImageLoader;

/**
 * One image (extra "url") under extra "title".
 */
public class PictureView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.loading_pic);
        setContentView(image);
        new ImageLoader(this, 1000).DisplayImage(getIntent().getStringExtra("url"), image);
    }
}
