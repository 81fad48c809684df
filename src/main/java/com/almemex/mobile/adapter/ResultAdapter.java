/*
 * Shows search hits as list rows: getView fills a fresh news_row layout with a row's title and
 * category title, sizes the text by the user's font setting, and hides the row image. The adapter
 * reads the list passed to its constructor rather than ArrayAdapter's own storage, so the count,
 * item and id overrides all index that same list. getItem also stamps the search query onto the
 * row it returns.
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
import com.almemex.mobile.model.SearchResult;

import java.util.ArrayList;

public class ResultAdapter extends ArrayAdapter<SearchResult.Rows> {

	private Context context;
	private ArrayList<SearchResult.Rows> rows = new ArrayList<SearchResult.Rows>();
	private String query;

	public ResultAdapter(Context context, ArrayList<SearchResult.Rows> rows,
			String query) {
		super(context, R.layout.news_row);
		this.context = context;
		this.rows = rows;
		this.query = query;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.news_row, parent, false);

		TextView titleView = (TextView) itemView.findViewById(R.id.title);
		TextView timeView = (TextView) itemView.findViewById(R.id.time);

		titleView.setText(rows.get(position).title);
		timeView.setText(rows.get(position).cat_title);

        // text size in sp, chosen by the user's font size setting
        int size = 15;
        // A setting of 1 gives 18sp titles and 15sp times, 2 gives 20 and 17, and any other value
        // gives 15 and 12.
        if (MyApp.getUserSettings().getUserFontSize() == 1) {
            size = 18;
        }
        else if (MyApp.getUserSettings().getUserFontSize() == 2) {
            size = 20;
        }

        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size - 3);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

		ImageView imgView = (ImageView) itemView.findViewById(R.id.pic);
		imgView.setVisibility(View.GONE);

		return itemView;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public SearchResult.Rows getItem(int position) {

		// Each fetch writes the adapter's query into the row itself, so a caller handed the row
		// can read which search produced it.
		rows.get(position).query = this.query;
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row's id narrowed to int and then widened to long, and hasStableIds below
		// relies on these ids.
		return rows.get(position).id.intValue();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}
