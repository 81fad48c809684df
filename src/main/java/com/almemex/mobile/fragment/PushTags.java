/*
 * Shows the server's push-notification sections as a multiple-choice list with a save button as
 * its footer. onCreateView starts getPushTags, which fills the items field and the adapter's
 * titles in the same order and ticks each row from its on flag. save walks the same indexes,
 * collects the IDs of the ticked rows and sends them with saveSectionsTags. A row's position in
 * the list is therefore its index in items.
 */
package com.almemex.mobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;
import com.almemex.mobile.model.Tags;
import com.almemex.mobile.utils.TaskHandler;
import com.almemex.mobile.utils.Utils;

import java.util.ArrayList;

/**
 * The server's push sections, ticked as the server has them; save sends the ticked ones.
 */
public class PushTags extends Fragment {
    private ListView list;
    /**
     * Kept parallel to the adapter's titles: entry i is list row i.
     */
    private final ArrayList<Tags.TagItem> items = new ArrayList<>();

    public static Fragment newInstance() {
        return new PushTags();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fav, container, false);
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(R.string.notification_categories);
            getActivity().getActionBar().setSubtitle("");
        }
        list = (ListView) rootView.findViewById(R.id.listFiles);
        // Multiple-choice mode is what lets setItemChecked and isItemChecked keep a checked state
        // for each row.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        Button save = new Button(getContext());
        save.setText("حفظ");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        list.addFooterView(save);
        rootView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        MyApp.getAPI().getPushTags(getContext(), new TaskHandler() {
            @Override
            public void onSuccess(Object result) {
                // A result that is not Tags, or Tags without sections, is treated as a failure and
                // shows the error message.
                if (!(result instanceof Tags) || ((Tags) result).sections == null) {
                    onFailure();
                    return;
                }
                ArrayList<String> titles = new ArrayList<>();
                for (Tags.TagItem item : ((Tags) result).sections) {
                    // Titles are collected in the same order as items, so the row positions match.
                    items.add(item);
                    titles.add(item.title);
                }
                list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_multiple_choice, titles));
                for (int i = 0; i < items.size(); i++) {
                    // Sections A on, B off and C on tick rows 0 and 2.
                    list.setItemChecked(i, items.get(i).on);
                }
            }

            @Override
            public void onFailure() {
                rootView.findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.txtMessage)).setText(MyApp.isOnline() ? R.string.loading_error : R.string.connection_error);
            }

            @Override
            public void onFinish() {
                rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    private void save() {
        // When nothing is ticked, an empty list is sent.
        ArrayList<String> ticked = new ArrayList<>();
        // The footer button comes after the rows, so a loop up to items.size() reads only section
        // rows. With rows 0 and 2 ticked, the IDs of sections 0 and 2 are sent.
        for (int i = 0; i < items.size(); i++) {
            if (list.isItemChecked(i)) {
                ticked.add(items.get(i).id);
            }
        }
        MyApp.getAPI().saveSectionsTags(ticked, list.getContext(), new TaskHandler() {
            @Override
            public void onSuccess(Object result) {
                Utils.toast("تم الحفظ", list.getContext());
            }

            @Override
            public void onFailure() {
                Utils.toast(R.string.fav_error_saving, list.getContext());
            }
        });
    }
}
