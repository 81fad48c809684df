/*
 * Builds one list row per comment from a caller-supplied list, indenting replies and styling the
 * like button from each comment's state. getView inflates a fresh comment_row on every call. It
 * sets margins and background by whether the comment replies to another, tags the reply and like
 * buttons with the comment id, and then fills the texts and applies a font size read from the user
 * settings. getCount, getItem and getItemId all read the same rows list, and ids come from each
 * comment's cid.
 */
package com.almemex.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.Comments;

import java.util.ArrayList;

public class CommentAdapter extends ArrayAdapter<Comments.CommentContent> {

	private Context context;
	/**
	 * Holds the caller's list reference rather than a copy, so changes made to that list show once
	 * the adapter is told its data changed.
	 */
	private ArrayList<Comments.CommentContent> rows = new ArrayList<Comments.CommentContent>();

	public CommentAdapter(Context con, ArrayList<Comments.CommentContent> arr) {
		super(con, R.layout.news_row);
		context = con;
		rows = arr;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.comment_row, parent, false);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// A replyto of 0 marks a top-level comment, drawn full width on white. Any other value
		// gets a 2px left and 35px right margin on a grey background, so replies read as nested.
		if (rows.get(position).replyto == 0) {
			params.setMargins(0, 1, 0, 0);
			v.findViewById(R.id.comment_row).setLayoutParams(params);
			v.findViewById(R.id.comment_row).setBackgroundColor(Color.WHITE);
		}
		else {
			params.setMargins(2, 1, 35, 0);
			v.findViewById(R.id.comment_row).setLayoutParams(params);
			v.findViewById(R.id.comment_row).setBackgroundColor(0xFFDDDDDD);
		}
		// Storing the comment id as each button's tag lets it be read back from the clicked view
		// without knowing the row position.
		v.findViewById(R.id.com_reply).setTag(rows.get(position).cid);
		v.findViewById(R.id.com_like).setTag(rows.get(position).cid);
		
        TextView time = (TextView) v.findViewById(R.id.time_cell);
        TextView text = (TextView) v.findViewById(R.id.text_cell);
        TextView name = (TextView) v.findViewById(R.id.name_cell);

        time.setText(rows.get(position).time);
        text.setText(rows.get(position).text);
        name.setText(rows.get(position).name);
        
		// Setting 1 gives 19sp, setting 2 gives 22sp and any other value stays at 15sp. Time and
		// name are drawn 2sp smaller, e.g. 17sp at setting 1.
		int fontSize = 15;
		if (MyApp.getUserSettings().getUserFontSize()==1) fontSize = 19;
		else if (MyApp.getUserSettings().getUserFontSize()==2) fontSize = 22;
		
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize-2);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize-2);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        
        Button btnLike = (Button) v.findViewById(R.id.com_like);
        btnLike.setEnabled(true);
        if (rows.get(position).liked==1) {
            btnLike.setEnabled(MyApp.getUserSettings().getUserID().isEmpty());
        	btnLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_r_like_on, 0);
        }
        else btnLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_r_like_off, 0);
        btnLike.setText(rows.get(position).likes);

		return v;
	}

	@Override
	public int getCount() {
		return rows.size();
	}
	
	@Override
	public long getItemId (int position) {
		// The row id is the comment's cid, which hasStableIds below relies on to keep rows matched
		// across data changes.
		return rows.get(position).cid;
	}

	@Override
	public Comments.CommentContent getItem(int position) {
		return rows.get(position);
	}
	
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
}
