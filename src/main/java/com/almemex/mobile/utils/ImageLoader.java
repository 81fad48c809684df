/*
 * Shows remote images in ImageViews. DisplayImage first tries a shared memory cache; otherwise a
 * worker from a three-thread pool reads the disk cache or downloads the file, decodes it reduced
 * by a power of two, caches it in memory and posts it to the main thread. The waiting map ties
 * each view to the url it asked for last, and the posted step sets the bitmap only if that url is
 * still current.
 */
package com.almemex.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread, scaled down to a size in pixels, and keeps them in a memory
 * cache and in the app's cache folder. A view is set only while it still waits for that url.
 */
public class ImageLoader {
    private static final int DEFAULT_SIZE = 300;
    /**
     * Shared by every loader; sizeOf counts bytes, so the limit is 8 MiB, about 23 bitmaps of 300
     * by 300 at four bytes a pixel.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final File cacheDir;
    private final int size;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        this(context, DEFAULT_SIZE);
    }

    public ImageLoader(Context context, int size) {
        this.size = size;
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        if (url == null || url.length() == 0) {
            return;
        }
        // Recorded before the cache check, so a reused view's newest url replaces the older one a
        // pending load would otherwise match.
        waiting.put(imageView, url);
        final String key = url + "@" + size;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a view asked for A and then B, A's result finds B in the map and is
                        // not shown, though it stays in the memory cache.
                        if (url.equals(waiting.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap getBitmap(String url) {
        // Named by the url's hashCode in decimal; a file already under that name is decoded
        // without any request.
        File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (!file.exists()) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                // The copy goes to a .part file that is renamed only when complete, so a cut
                // download never sits under the final name and is fetched again next time.
                File part = new File(cacheDir, file.getName() + ".part");
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(part);
                Utils.CopyStream(is, os);
                os.close();
                is.close();
                part.renameTo(file);
            } catch (Exception e) {
                return null;
            }
        }
        return decode(file);
    }

    /** Decodes the file with the largest power-of-two step that keeps both sides at least size. */
    private Bitmap decode(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        int scale = 1;
        // For a 1200 by 800 file and size 300, one halving gives 600 by 400, both at least 300, so
        // scale becomes 2; another would make the height 200, so the loop stops. A failed bounds
        // read leaves negative sides and scale 1.
        while (bounds.outWidth / (scale * 2) >= size && bounds.outHeight / (scale * 2) >= size) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
