/*
 * Builds menu rows from a caller-supplied list, each with a title and an image loaded by an
 * ImageLoader created once in the constructor. getView inflates menu_link on every call. getItem
 * reads the same list, and ids come from each item's hashCode and are reported as stable.
 */
package com.almemex.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almemex.mobile.R;
import com.almemex.mobile.model.AppMenu;
import com.almemex.mobile.utils.ImageLoader;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<AppMenu.MenuItem> {

	private Context context;
	private ArrayList<AppMenu.MenuItem> rows = new ArrayList<AppMenu.MenuItem>();
    private ImageLoader imageLoader; 

	public MenuAdapter(Context con, ArrayList<AppMenu.MenuItem> arr) {
		super(con, R.layout.news_row);
		context = con;
		rows = arr;
        imageLoader = new ImageLoader(con);
        
	}

    @SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.menu_link, parent, false);
		
		TextView title = (TextView) v.findViewById(R.id.row_title);
		title.setText(rows.get(position).title);
        ImageView pic = (ImageView) v.findViewById(R.id.row_image);
        // The image URL goes to the shared loader for this row's ImageView, with no placeholder
        // set beforehand.
        imageLoader.DisplayImage(rows.get(position).image, pic);
		
		return v;
	}

	@Override
	public int getCount() {
		return  rows.size();
	}

	@Override
	public AppMenu.MenuItem getItem(int position) {
		return rows.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is whatever MenuItem.hashCode returns for the item at that position.
		return rows.get(position).hashCode();
	}
	
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
}
