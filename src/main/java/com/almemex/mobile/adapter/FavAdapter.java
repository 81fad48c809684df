/*
 * Lists UserFav.Row entries in the news row layout with its description and category hidden.
 * getView inflates a fresh news_row and fills the title, the comment count and the issue, each of
 * the last two with its icon. It then sizes the title from the user settings and passes the image
 * URL to an ImageLoader created once in the constructor. Row ids come from each row's id, and the
 * adapter reports them as stable.
 */
package com.almemex.mobile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.UserFav;
import com.almemex.mobile.utils.ImageLoader;

import java.util.ArrayList;

public class FavAdapter extends ArrayAdapter<UserFav.Row> {

	private Context context;
	private ArrayList<UserFav.Row> rows = new ArrayList<UserFav.Row>();

	/**
	 * A single loader per adapter, shared by every row's image request.
	 */
	private ImageLoader imageLoader;
	
	public FavAdapter(Context con, ArrayList<UserFav.Row> arr) {
		super(con, R.layout.news_row);
		context = con;
		rows = arr;
        imageLoader=new ImageLoader(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.news_row, parent, false);
		v.findViewById(R.id.row_desc).setVisibility(View.GONE);
		v.findViewById(R.id.row_category).setVisibility(View.GONE);
		
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView comments = (TextView) v.findViewById(R.id.row_comments);
		TextView info = (TextView) v.findViewById(R.id.row_info);

		title.setText(rows.get(position).title);
		// Appending "" turns the count into a String, so the String overload of setText is the one
		// called.
		comments.setText(rows.get(position).comments+"");
        comments.setCompoundDrawablePadding(10);
        comments.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_r_comments, 0);
        info.setText(rows.get(position).issue);
        info.setCompoundDrawablePadding(10);
        info.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_r_category,0);
		
        int fontSize = 15;
        // Setting 1 gives 18sp, setting 2 gives 20sp and anything else gives 15sp. Only the title
        // is resized.
        if (MyApp.getUserSettings().getUserFontSize()==1) fontSize = 18;
        else if (MyApp.getUserSettings().getUserFontSize()==2) fontSize = 20;
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        ImageView pic = (ImageView) v.findViewById(R.id.pic);
		// The placeholder is set first, and it remains in place when the row's image is null.
		pic.setImageResource(R.drawable.loading_pic);
        if (rows.get(position).image != null) {
            imageLoader.DisplayImage(rows.get(position).image, pic);
        }
		
		return v;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public UserFav.Row getItem(int position) {
		return rows.get(position);
	}
	
	@Override
	public long getItemId (int position) {
		return rows.get(position).id;
	}
	
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
}
