/*
 * Chooses one of three image sources from the intent extras. A "jsondata" string is parsed
 * locally; with "catid", a gallery is fetched and row "index" is shown; otherwise, the article
 * "id" is fetched with its content. Each path ends in showImages, which installs a PagerAdapter
 * over the images field, moves to the start page and sets the caption. A page listener keeps the
 * subtitle as "n/total title". A failed fetch shows a toast and leaves the pager empty.
 */
package com.almemex.mobile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.almemex.mobile.model.GalleryRow;
import com.almemex.mobile.model.Image;
import com.almemex.mobile.model.NewsContent;
import com.almemex.mobile.utils.ImageLoader;
import com.almemex.mobile.utils.TaskHandler;
import com.almemex.mobile.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * A full-screen pager of images. Its images come from extra "jsondata" (the page script's
 * [src, title] pairs, starting at extra "current"), from row "index" of gallery "catid", or from
 * the images of article "id".
 */
public class SlideView extends Activity {
    private ViewPager pager;
    private ArrayList<Image> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.updateAppColor(this);
        setTitle(getIntent().getStringExtra("title"));
        pager = new ViewPager(this);
        // A generated ID, because ViewPager needs one to save and restore its state.
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCaption(position);
            }
        });
        Bundle extras = getIntent().getExtras();
        // The keys are checked in this order, so jsondata wins when more than one is present.
        if (extras.containsKey("jsondata")) {
            showImages(parseImages(extras.getString("jsondata")), extras.getString("current"));
        } else if (extras.containsKey("catid")) {
            final int index = extras.getInt("index");
            MyApp.getAPI().getGallery(extras.getString("catid"), true, new TaskHandler() {
                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(Object result) {
                    ArrayList<GalleryRow> rows = (ArrayList<GalleryRow>) result;
                    // A null list or an index past the end leaves the pager empty with no message.
                    if (rows != null && index < rows.size()) {
                        showImages(rows.get(index).images, null);
                    }
                }

                @Override
                public void onFailure() {
                    Utils.toast(R.string.loading_error, SlideView.this);
                }
            });
        } else {
            MyApp.getAPI().getArt(extras.getString("id"), false, true, new TaskHandler() {
                @Override
                public void onSuccess(Object result) {
                    NewsContent art = (NewsContent) result;
                    // An article without content shows no images.
                    if (art.content != null) {
                        showImages(art.content.images, null);
                    }
                }

                @Override
                public void onFailure() {
                    Utils.toast(R.string.loading_error, SlideView.this);
                }
            });
        }
    }

    /** The script's result comes as a JSON text of an array of [src, title] pairs. */
    static ArrayList<Image> parseImages(String jsondata) {
        ArrayList<Image> list = new ArrayList<>();
        try {
            // nextValue accepts either a JSON array or a JSON string that holds an array, which is
            // unwrapped once. Both [["a.jpg","x"]] and "[[\"a.jpg\",\"x\"]]" give one image.
            Object value = new JSONTokener(jsondata).nextValue();
            JSONArray pairs = value instanceof String ? new JSONArray((String) value) : (JSONArray) value;
            for (int i = 0; i < pairs.length(); i++) {
                JSONArray pair = pairs.getJSONArray(i);
                // Index 0 of each pair is required and throws when missing. Index 1 is optional
                // and becomes an empty string when absent.
                list.add(new Image(pair.optString(1), pair.getString(0)));
            }
        } catch (JSONException | ClassCastException e) {
            // no images
        }
        // A malformed pair or a value that is not an array ends the parse, and the images read
        // before it are kept.
        return list;
    }

    private void showImages(ArrayList<Image> list, String current) {
        // A null list keeps whatever adapter is already set.
        if (list == null) {
            return;
        }
        // The adapter reads the images field on every call, so the field must point at the new
        // list before setAdapter.
        images = list;
        final ImageLoader loader = new ImageLoader(this, 1000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(SlideView.this);
                image.setImageResource(R.drawable.loading_pic);
                loader.DisplayImage(images.get(position).url, image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Starts at the last image whose URL equals current, or at page 0 when nothing matches or
        // current is null. With URLs a, b, a and current a, the pager starts at index 2.
        int start = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).url.equals(current)) {
                start = i;
            }
        }
        pager.setCurrentItem(start, false);
        // Sets the caption for the start page directly instead of relying on the page listener.
        showCaption(start);
    }

    private void showCaption(int position) {
        // The size check covers calls made while the list is still empty, before any images have
        // loaded.
        if (getActionBar() != null && position < images.size()) {
            String title = images.get(position).title;
            // Position 2 of 5 with the title "Sea" gives "3/5 Sea", and a null title gives "3/5".
            getActionBar().setSubtitle((position + 1) + "/" + images.size() + (title == null ? "" : " " + title));
        }
    }
}
