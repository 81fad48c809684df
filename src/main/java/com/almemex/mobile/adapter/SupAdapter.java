/*
 * Lists supplements, each with a name, an info line and a remotely loaded picture, and turns taps
 * into calls on a caller-supplied OnPdfClickListener. getView inflates a fresh sup_row for each
 * position and binds two click handlers. Tapping the row chooses the PDF or text callback by the
 * supplement's type, while the read button always asks for the PDF. Both callbacks receive the
 * supplement's ncid and name.
 */
package com.almemex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almemex.mobile.R;
import com.almemex.mobile.model.Sup;
import com.almemex.mobile.utils.ImageLoader;

import java.util.ArrayList;

public class SupAdapter extends ArrayAdapter<Sup.Supplement> {
    /**
     * A base class with empty callbacks, so a caller overrides only the ones it needs and the
     * others do nothing.
     */
    public static class OnPdfClickListener {
        public void onPDFClick(String cat, String name){

        }
        public void onTextClick(String cat, String name){

        }
    }

    private OnPdfClickListener handler;
    private Context context;
    private ArrayList<Sup.Supplement> rows = new ArrayList<Sup.Supplement>();
    /**
     * One loader per adapter, shared by every row this adapter builds.
     */
    private ImageLoader imageLoader;

    public SupAdapter(Context context, ArrayList<Sup.Supplement> rows , OnPdfClickListener handler) {
        super(context, R.layout.news_row);
        this.context = context;
        this.rows = rows;
        this.handler = handler;

        // ImageLoader class instance
        imageLoader = new ImageLoader(this.context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.sup_row, parent, false);

        TextView titleView = (TextView) itemView.findViewById(R.id.title_cell);
        TextView timeView = (TextView) itemView.findViewById(R.id.info_cell);

        titleView.setText(rows.get(position).name);
        timeView.setText(rows.get(position).info);

        ImageView imView = (ImageView) itemView.findViewById(R.id.pic_cell);
        // The placeholder stays until DisplayImage fills in the picture from the supplement's pic
        // value.
        imView.setImageResource(R.drawable.loading_pic);
        imageLoader.DisplayImage(rows.get(position).pic, imView);

        itemView.setOnClickListener(new View.OnClickListener() {
            // The type string is parsed on each tap: 3 calls onPDFClick, any other number calls
            // onTextClick, and a non-numeric string throws NumberFormatException.
            @Override
            public void onClick(View view) {
                // type 3 supplements are opened as PDF
                if (Integer.parseInt(rows.get(position).type) == 3) {
                    handler.onPDFClick(rows.get(position).ncid, rows.get(position).name);
                }
                else {
                    handler.onTextClick(rows.get(position).ncid, rows.get(position).name);
                }
            }
        });

        View readBtn = itemView.findViewById(R.id.btn_pdf);
        // Unlike the row tap, this button ignores type and always requests the PDF.
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.onPDFClick(rows.get(position).ncid, rows.get(position).name);
            }
        });

        return itemView;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Sup.Supplement getItem(int position) {
        return rows.get(position);
    }

    @Override
    public boolean hasStableIds() {
        // getItemId is not overridden here, so ids fall back to ArrayAdapter's position-based ids,
        // which are not tied to a particular supplement.
        return false;
    }

}
