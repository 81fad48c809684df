/*
 * Builds news list rows in three styles chosen per item. Article rows show the row's name, ad rows
 * get a fixed label and hide the comment count, and all other rows show the time, the description
 * and the category. getView inflates a fresh news_row, fills the common fields, applies the font
 * size and then the style branch. Last, it decides the picture from the user's picture and quality
 * settings. Row ids are each row's id and are reported as stable.
 */
package com.almemex.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.NewsRow;
import com.almemex.mobile.utils.ImageLoader;
import com.almemex.mobile.utils.Utils;

import java.util.ArrayList;

public class NewsAdapter extends ArrayAdapter<NewsRow> {

	private Context context;
	private String page;
	private ArrayList<NewsRow> rows = new ArrayList<NewsRow>();

	private ImageLoader imageLoader;
	
	public NewsAdapter(Context con, ArrayList<NewsRow> arr,	String pg) {
		super(con, R.layout.news_row);
		context = con;
		rows = arr;
		page = pg;
        imageLoader=new ImageLoader(context);
	}

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.news_row, parent, false);
		
		TextView title = (TextView) v.findViewById(R.id.title);
        TextView category = (TextView) v.findViewById(R.id.row_category);
		TextView comments = (TextView) v.findViewById(R.id.row_comments);
		TextView info = (TextView) v.findViewById(R.id.row_info);
        TextView desc = (TextView) v.findViewById(R.id.row_desc);

		title.setText(Utils.fixNumbers(rows.get(position).title));
		category.setText(rows.get(position).cat_title);
		desc.setText(rows.get(position)._short);
		comments.setText(rows.get(position).comments+"");
        comments.setCompoundDrawablePadding(10);
        comments.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_r_comments,0);

        // By default the info text is a relative time built with the context. The article and ad
        // branches below overwrite it.
        info.setText(rows.get(position).getTimeAgo(context));
		
        // Setting 1 gives 18sp, setting 2 gives 20sp and anything else gives 16sp. The description
        // is 1sp smaller, e.g. 15sp by default.
        int fontSize = 16;
        if (MyApp.getUserSettings().getUserFontSize()==1) fontSize = 18;
        else if (MyApp.getUserSettings().getUserFontSize()==2) fontSize = 20;
		
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize-1);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        ImageView pic = (ImageView) v.findViewById(R.id.pic);
		// Set before the style branch, so the row keeps this default image unless DisplayImage
		// below is called.
		pic.setImageResource(R.drawable.news_image);
		
		// style is checked for null first because equals is called on it. The article test comes
		// before isAd, so a row styled as an article never gets the ad styling.
		if (rows.get(position).style!=null && rows.get(position).style.equals("article")) {
			info.setText(rows.get(position).name);
	        info.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_r_category,0);
	        desc.setVisibility(View.GONE);
            category.setVisibility(View.GONE);
		} else if (rows.get(position).isAd()) {
            desc.setVisibility(View.GONE);
            // Only the ad branch changes the category's label, text colour and background. Its
            // info line shows the short text instead of the time.
            category.setText("إعلان");
            category.setTextColor(Color.WHITE);
            category.setBackgroundResource(R.color.ad_bg);
            comments.setVisibility(View.GONE);
            info.setText(rows.get(position)._short);
        } else {
            desc.setVisibility(View.VISIBLE);
            info.setCompoundDrawablePadding(10);
            info.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_r_time,0);
        }
		
        String img=rows.get(position).image;
        // The picture is shown only when a URL exists and the settings allow pictures. Otherwise
        // the view is removed from the layout with GONE.
        if (img!=null && MyApp.getUserSettings().showPics()) {
            // At quality 0 the URL's "mob_" part is replaced by "cat_", e.g. "a/mob_12.jpg"
            // becomes "a/cat_12.jpg", so a different file is requested.
            if (MyApp.getUserSettings().getImagesQuality()==0) img = img.replace("mob_", "cat_"); 
            imageLoader.DisplayImage(img, pic);
            pic.setVisibility(View.VISIBLE);
        } else pic.setVisibility(View.GONE);
        
		
		return v;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public NewsRow getItem(int position) {
		return rows.get(position);
	}
	
    @Override
    public long getItemId(int position) {
        return rows.get(position).id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    
}
