/*
 * Shows each PDF.Page of a caller-supplied list as a single title row in the row layout. getView
 * inflates a new row on every call, while getCount and getItem read the same rows list.
 */
package com.almemex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almemex.mobile.R;
import com.almemex.mobile.model.PDF;

import java.util.ArrayList;

public class PageAdapter extends ArrayAdapter<PDF.Page> {

	private Context context;
	private ArrayList<PDF.Page> rows = new ArrayList<PDF.Page>();

	public PageAdapter(Context con, ArrayList<PDF.Page> arr) {
		super(con, R.layout.row);
		context = con;
		rows = arr;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call, so nothing carries over from a previously shown
		// row.
		View v = inflater.inflate(R.layout.row, parent, false);

		TextView title = (TextView) v.findViewById(R.id.row_title);
		title.setText(rows.get(position).title);

		return v;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public PDF.Page getItem(int position) {
		return rows.get(position);
	}

	@Override
	public boolean hasStableIds() {
		// a page has no id of its own, only its position
		return false;
	}

}
