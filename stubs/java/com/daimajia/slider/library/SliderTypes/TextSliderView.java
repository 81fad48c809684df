/*
 * Stand-in for the slider library's TextSliderView, which lacks the comments, category, info and
 * isLive that Category calls; the rest of the served library (BaseSliderView) is used as it is.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.R;

public class TextSliderView extends BaseSliderView {
    private String comments = "", category = "", info = "";
    private boolean live = false;

    public TextSliderView(Context context) {
        super(context);
        bundle(new Bundle());
    }

    public TextSliderView comments(String comments) {
        this.comments = comments;
        return this;
    }

    public TextSliderView category(String category) {
        this.category = category;
        return this;
    }

    public TextSliderView info(String info) {
        this.info = info;
        return this;
    }

    public TextSliderView isLive(boolean live) {
        this.live = live;
        return this;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text, null);
        ((TextView) v.findViewById(R.id.description)).setText(getDescription());
        TextView details = new TextView(getContext());
        details.setTextColor(live ? Color.parseColor("#FFB703") : Color.WHITE);
        // The library's TextSliderView shows only the description; this one adds a line of live
        // mark, category, info and comments under it.
        details.setText((live ? "مباشر | " : "") + category + " | " + info + " | " + comments);
        ((ViewGroup) v.findViewById(R.id.description_layout)).addView(details);
        bindEventAndShow(v, (ImageView) v.findViewById(R.id.daimajia_slider_image));
        return v;
    }
}
