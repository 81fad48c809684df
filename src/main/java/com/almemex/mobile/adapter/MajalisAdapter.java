/*
 * Lists MajlisItem entries with a title, a city and an ad marker, and narrows them through a
 * Filter that matches text against each item's toString. On its first pass the filter keeps the
 * unfiltered list in mOriginalValues, and every pass swaps the rows field for its results.
 * getView, getCount and getItem then read whatever list the last filter pass published.
 */
package com.almemex.mobile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.Majalis.MajlisItem;

import java.util.ArrayList;

public class MajalisAdapter extends ArrayAdapter<MajlisItem> implements Filterable {

	private Context context;
	private ArrayList<MajlisItem> rows = new ArrayList<MajlisItem>();
	/**
	 * Stays null until the first filter pass, then holds the full list that every later pass
	 * filters from. Once set, this class never reassigns it.
	 */
	private ArrayList<MajlisItem> mOriginalValues;

	public MajalisAdapter(Context con, ArrayList<MajlisItem> arr) {
		super(con, R.layout.majalis_row);
		context = con;
		rows = arr;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.majalis_row, parent, false);
		
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView text = (TextView) v.findViewById(R.id.info);

		title.setText(rows.get(position).title);
		text.setText(rows.get(position).getCity());
        
        // Setting 1 gives 19sp, setting 2 gives 21sp and anything else gives 16sp. The city text
        // is 1sp smaller than the title.
        int fontSize = 16;
        if (MyApp.getUserSettings().getUserFontSize()==1) fontSize = 19;
        else if (MyApp.getUserSettings().getUserFontSize()==2) fontSize = 21;
		
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize-1); 
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		
        // An ad value of 1 shows the marker. Any other value hides it with GONE, so it also frees
        // its space.
        if (rows.get(position).ad==1) v.findViewById(R.id.ad).setVisibility(View.VISIBLE);
        else v.findViewById(R.id.ad).setVisibility(View.GONE);
        
		return v;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public MajlisItem getItem(int position) {
		return rows.get(position);
	}
	
    @Override
    public boolean hasStableIds() {
        return false;
    }

	
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// The cast matches performFiltering, which always stores an ArrayList of
				// MajlisItem in values.
				rows = (ArrayList<MajlisItem>) results.values; // has the filtered values
				notifyDataSetChanged(); // notifies the data with new filtered values
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
				ArrayList<MajlisItem> FilteredArrList = new ArrayList<MajlisItem>();

				if (mOriginalValues == null) {
					// This is captured on the first pass, before rows is ever replaced, so the
					// unfiltered list survives later narrowing.
					mOriginalValues = rows; // saves the original data in mOriginalValues
				}

				/********
				 * 
				 * If constraint(CharSequence that is received) is null returns
				 * the mOriginalValues(Original) values else does the Filtering
				 * and returns FilteredArrList(Filtered)
				 * 
				 ********/
				if (constraint == null || constraint.length() == 0) {

					// set the Original result to return  
					results.count = mOriginalValues.size();
					// An empty or null query publishes the saved full list itself, which restores
					// every item.
					results.values = mOriginalValues;
				} else {
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < mOriginalValues.size(); i++) {
						final MajlisItem data = mOriginalValues.get(i);
						// Matching is a substring test on each item's toString, so what can be
						// searched depends on MajlisItem.toString. Matches keep the order of the
						// original list.
						if (data.toString().contains(constraint.toString()))
							FilteredArrList.add(data);
					}
					// set the Filtered result to return
					results.count = FilteredArrList.size();
					results.values = FilteredArrList;
				}
				return results;
			}
		};
		return filter;
	}  
	
}
