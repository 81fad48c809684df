/*
 * Shows each entry of a caller-supplied list in the est_row layout, with its date as the title and
 * its text below. getView inflates a new row on every call and reads one font size from the user
 * settings. The other overrides read the same rows list.
 */
package com.almemex.mobile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.EstNews;

import java.util.ArrayList;

public class LitAdapter extends ArrayAdapter<EstNews.LIT> {

	private Context context;
	private ArrayList<EstNews.LIT> rows = new ArrayList<EstNews.LIT>();

	public LitAdapter(Context con, ArrayList<EstNews.LIT> arr) {
		super(con, R.layout.est_row);
		context = con;
		rows = arr;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.est_row, parent, false);
		
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView text = (TextView) v.findViewById(R.id.text);

		title.setText(rows.get(position).date);
		text.setText(rows.get(position).text);
		
        // Setting 1 gives 19sp, setting 2 gives 21sp and anything else gives 15sp. The text is 1sp
        // smaller than the date, e.g. 14sp by default.
        int fontSize = 15;
        if (MyApp.getUserSettings().getUserFontSize()==1) fontSize = 19;
        else if (MyApp.getUserSettings().getUserFontSize()==2) fontSize = 21;
		
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize-1); 
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		
		return v;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public EstNews.LIT getItem(int position) {
		return rows.get(position);
	}

    @Override
    public boolean hasStableIds() {
        return false;
    }
    
}
