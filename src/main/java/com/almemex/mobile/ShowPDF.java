/*
 * Downloads a PDF with the shared HTTP client into a fixed cache file, then renders each page as a
 * bitmap as wide as the screen, stacked in a vertical scroll. The network callbacks run off the
 * main thread: the file is written there, and the outcome is posted to a main-looper Handler
 * because views may be changed only on the main thread. A status TextView shows loading text until
 * all pages are added, and the same view shows the error messages.
 */
package com.almemex.mobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the PDF at extra "url" through the app's HTTP client, so the session cookies go with
 * it, and shows its pages one under another.
 */
public class ShowPDF extends Activity {
    private LinearLayout pages;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.updateAppColor(this);
        setTitle(getIntent().getStringExtra("title"));
        ScrollView scroll = new ScrollView(this);
        pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(this);
        message.setPadding(32, 32, 32, 32);
        message.setText("جاري التحميل");
        pages.addView(message);
        scroll.addView(pages);
        setContentView(scroll);
        // One fixed name in the cache directory, so each opening overwrites the previous PDF
        // instead of adding files.
        final File file = new File(getCacheDir(), "page.pdf");
        final Handler main = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(getIntent().getStringExtra("url")).build();
        MyApp.getAPI().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx status writes the file. Any other status leaves the file untouched
                // and shows the loading error.
                boolean ok = response.isSuccessful();
                if (ok) {
                    FileOutputStream out = new FileOutputStream(file);
                    // Reads the whole body into memory and writes it in one step.
                    out.write(response.body().bytes());
                    out.close();
                }
                // Closing releases the response on both the success and the error path.
                response.close();
                final boolean fetched = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fetched) {
                            showPages(file);
                        } else {
                            message.setText(R.string.loading_error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        message.setText(R.string.connection_error);
                    }
                });
            }
        });
    }

    private void showPages(File file) {
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            // Each page is scaled to the screen width with its aspect ratio kept. A 612x792 page
            // on a screen 1080 pixels wide gets 1080*792/612 = 1397 pixels of height, using
            // integer division.
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // PdfRenderer draws onto the bitmap as it is, so the bitmap is filled white first
                // to give the page an opaque background.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Each page is closed before the next openPage, because the renderer allows only
                // one open page at a time.
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image);
            }
            renderer.close();
            // The loading text is removed only after every page has rendered. On an error it stays
            // and shows the error instead, with any pages already added below it.
            pages.removeView(message);
        } catch (IOException | RuntimeException e) {
            // a file the renderer cannot open
            message.setText(R.string.loading_error);
        }
    }
}
