/*
 * Joins several adapters into one scrolling list with a header row before each section. Sections
 * live in an insertion-ordered map, and every position method walks them in that order, each
 * section taking one header slot followed by its adapter's items. Header views come from a
 * HeaderAdapter whose rows are added in the same order, so header n belongs to the nth section.
 * View type 0 is reserved for headers, and each section's own view types are shifted past those of
 * earlier sections.
 */
package com.almemex.mobile.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.almemex.mobile.R;
import com.almemex.mobile.adapter.HeaderAdapter;
import com.almemex.mobile.model.HeaderItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Map order decides section order and must stay aligned with the order of rows in headers.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final HeaderAdapter headers;
    public final static int TYPE_SECTION_HEADER = 0;

    public SeparatedListAdapter(Context context) {
        headers = new HeaderAdapter(context, R.layout.listheader);
    }

    public SeparatedListAdapter(Context context, int resid) {
        headers = new HeaderAdapter(context, resid);
    }

    public void clearData() {
        // Both are cleared together so header indexes keep matching section indexes.
        headers.clear();
        sections.clear();
    }

    public void addSection(String section, Adapter adapter) {
        HeaderItem header = new HeaderItem(section, "", null);
        // Sections are keyed by title. A repeated title replaces the earlier adapter under the
        // header it already has.
        if (!sections.containsKey(header.title))
            headers.add(header);
        sections.put(header.title, adapter);
    }

    /**
     * Same title keying as the string overload, but the caller's HeaderItem becomes the header
     * row.
     */
    public void addSection(HeaderItem header, Adapter adapter) {
        if (!sections.containsKey(header.title))
            headers.add(header);
        sections.put(header.title, adapter);
    }

    /**
     * With section A holding 2 items and B holding 3, position 0 gives the title "A", 1 and 2 give
     * A's items 0 and 1, 3 gives "B", 4 to 6 give B's items 0 to 2, and 7 or more give null.
     */
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) return section;
            if (position < size) return adapter.getItem(position - 1);
            position -= size;
        }
        return null;
    }

    /**
     * Returns the index of the section owning a position, header included; with the sizes above,
     * position 4 gives 1, and a position past the end gives the number of sections.
     */
    public int getSection(int position) {
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0 || position < size) break;
            position -= size;
            sectionnum++;
        }
        return sectionnum;
    }

    public int getCount() {
        // Each section adds one header row; the example above totals 3 + 4 = 7.
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 for the header type, then reserves each adapter's full range of types.
        int total = 1;
        for (Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // type holds the first type number of the current section: if A has 1 view type and B has
        // 2, A's items get 1 and B's items get 2 plus their own type, so 2 or 3, all below
        // getViewTypeCount's 4. Positions past the end give -1.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) return TYPE_SECTION_HEADER;
            if (position < size) return type + adapter.getItemViewType(position - 1);
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled; item rows are enabled.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            // convertView is handed to whichever adapter draws the row; the list recycles views by
            // getItemViewType, and headers and sections use separate type numbers, so a header
            // never receives a section's view.
            if (position == 0) return headers.getView(sectionnum, convertView, parent);
            if (position < size) return adapter.getView(position - 1, convertView, parent);
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position itself, so an item's id changes when earlier sections grow,
        // shrink or are added.
        return position;
    }

}
