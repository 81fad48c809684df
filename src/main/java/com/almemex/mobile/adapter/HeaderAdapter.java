/*
 * Renders HeaderItem entries kept in ArrayAdapter's own storage, read through getItem. An empty
 * title becomes a blank view, and a titled item with a fragment becomes a row that swaps that
 * fragment in when tapped. The row layout comes from the constructor argument. The context must be
 * a FragmentActivity, because the click handler casts it to reach the support fragment manager.
 */
package com.almemex.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.almemex.mobile.R;
import com.almemex.mobile.model.HeaderItem;

public class HeaderAdapter extends ArrayAdapter<HeaderItem> {

    private Context context = null;
    private int resid = R.layout.listheader;

    public HeaderAdapter(Context context, int resource) {
        super(context, resource);
        resid = resource;
        this.context = context;
    }

    @SuppressLint("ViewHolder")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(resid, parent, false);

        TextView valueTextView = (TextView) rowView
                .findViewById(R.id.list_header_title);

        if (getItem(position).title.isEmpty()) {
        	// The inflated row is dropped and replaced by a bare View, which shows nothing and has
        	// no click handling.
        	rowView = new View(context);
        }
        else {
        	valueTextView.setText(getItem(position).title);
        	
	        if (getItem(position).fragment != null) {
		        rowView.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                // The item is looked up again when the click happens, so the fragment
		                // committed into content_frame is whichever one sits at that position at
		                // that moment.
		                FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
		                ft.replace(R.id.content_frame, getItem(position).fragment);
		                ft.commit();
		            }
		        });
	        }
        }

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

}
