/*
 * Shows each entry of a caller-supplied list as a row with its name, its text and a picture chosen
 * by the entry's month. getView inflates a new est_row on every call, applies one font size from
 * the user settings to both texts, and maps months 1 to 12 onto drawables h1 to h12. The other
 * overrides read the same rows list, and ids are reported as not stable.
 */
package com.almemex.mobile.adapter;

import android.annotation.SuppressLint;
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
import com.almemex.mobile.model.EstNews;

import java.util.ArrayList;

public class EstAdapter extends ArrayAdapter<EstNews.EST> {

	private Context context;
	private ArrayList<EstNews.EST> rows = new ArrayList<EstNews.EST>();

	public EstAdapter(Context con, ArrayList<EstNews.EST> arr) {
		super(con, R.layout.est_row);
		context = con;
		rows = arr;
	}

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.est_row, parent, false);
		
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView text = (TextView) v.findViewById(R.id.text);

		title.setText(rows.get(position).name);
		text.setText(rows.get(position).text);
		
        // Setting 1 gives 18sp, setting 2 gives 20sp and anything else gives 14sp. Title and text
        // share the same size.
        int fontSize = 14;
        if (MyApp.getUserSettings().getUserFontSize()==1) fontSize = 18;
        else if (MyApp.getUserSettings().getUserFontSize()==2) fontSize = 20;
		
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize); 
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        ImageView pic = (ImageView) v.findViewById(R.id.pic);
        
        // loading_pic stays for any month outside 1 to 12, such as 0 or 13, because no case
        // matches it.
        int ImageId = R.drawable.loading_pic;
        switch (rows.get(position).month) {
            case 1: ImageId = R.drawable.h1; break;
            case 2: ImageId = R.drawable.h2; break;
            case 3: ImageId = R.drawable.h3; break;
            case 4: ImageId = R.drawable.h4; break;
            case 5: ImageId = R.drawable.h5; break;
            case 6: ImageId = R.drawable.h6; break;
            case 7: ImageId = R.drawable.h7; break;
            case 8: ImageId = R.drawable.h8; break;
            case 9: ImageId = R.drawable.h9; break;
            case 10: ImageId = R.drawable.h10; break;
            case 11: ImageId = R.drawable.h11; break;
            case 12: ImageId = R.drawable.h12; break;
        }
		pic.setImageResource(ImageId);
		
		return v;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing instead of failing here.
		return rows != null ? rows.size() : 0;
	}

	@Override
	public EstNews.EST getItem(int position) {
		return rows.get(position);
	}
	
    @Override
    public boolean hasStableIds() {
        return false;
    }
    
}
