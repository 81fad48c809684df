/*
 * Builds the settings form in code: one titled radio group per list key and one check box per
 * switch key, stacked vertically inside a scroll view. Each control starts from the value in the
 * default SharedPreferences, or from the matching default. Every user change is committed at once
 * and then passed to changed(), which tells MyApp and re-applies the app colour to the hosting
 * activity. Keys, defaults, entry arrays and the label arrays read from resources are matched by
 * index.
 */
package com.almemex.mobile.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;

/**
 * The settings screen: every preference that SettingsDB reads, stored in the default
 * SharedPreferences (lists as the chosen index in a string, switches as booleans).
 */
public class Settings extends Fragment {
    /**
     * LISTS, LIST_DEFAULTS, LIST_ENTRIES and the settings_lists titles line up by index, so a new
     * list key goes into all four at the same position.
     */
    static final String[] LISTS = {"homestyle", "apptheme", "font_size", "images_quality", "timeformat"};
    static final String[] LIST_DEFAULTS = {"0", "1", "0", "0", "0"};
    static final int[] LIST_ENTRIES = {R.array.homestyle_entries, R.array.apptheme_entries, R.array.fsizes,
            R.array.images_quality_entries, R.array.timeformat_entries};
    /**
     * SWITCHES, SWITCH_DEFAULTS and the settings_switches labels line up by index, with twelve
     * entries each here.
     */
    static final String[] SWITCHES = {"show_pics", "auto_refresh", "show_name", "push_news", "show_lln", "show_lls",
            "show_llm", "show_llb", "show_loc", "show_int", "show_bus", "show_spt"};
    static final boolean[] SWITCH_DEFAULTS = {true, true, false, true, true, false, false, false, true, true, true, true};

    public static Fragment newInstance() {
        return new Settings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle("الإعدادات");
            getActivity().getActionBar().setSubtitle("");
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(24, 24, 24, 24);
        String[] titles = getResources().getStringArray(R.array.settings_lists);
        for (int i = 0; i < LISTS.length; i++) {
            final String key = LISTS[i];
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            form.addView(title);
            RadioGroup group = new RadioGroup(getContext());
            group.setTag(key);
            String[] entries = getResources().getStringArray(LIST_ENTRIES[i]);
            // The stored string is the option's index; a value that is not a number makes parseInt
            // throw, and an index past the entries leaves no option checked.
            int chosen = Integer.parseInt(prefs.getString(key, LIST_DEFAULTS[i]));
            for (int e = 0; e < entries.length; e++) {
                final String value = String.valueOf(e);
                RadioButton option = new RadioButton(getContext());
                // RadioGroup tracks its checked child by id, so each option needs its own id for
                // the group to keep a single selection.
                option.setId(View.generateViewId());
                option.setText(entries[e]);
                // Set before the listener is attached, so building the form neither writes a
                // preference nor calls changed().
                option.setChecked(e == chosen);
                option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // Checking one option unchecks the old one, which fires with false; only
                        // the newly checked option writes, so each choice is one commit.
                        if (checked) {
                            prefs.edit().putString(key, value).commit();
                            changed();
                        }
                    }
                });
                group.addView(option);
            }
            form.addView(group);
        }
        String[] switches = getResources().getStringArray(R.array.settings_switches);
        for (int i = 0; i < SWITCHES.length; i++) {
            final String key = SWITCHES[i];
            CheckBox box = new CheckBox(getContext());
            box.setTag(key);
            box.setText(switches[i]);
            box.setChecked(prefs.getBoolean(key, SWITCH_DEFAULTS[i]));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    prefs.edit().putBoolean(key, checked).commit();
                    changed();
                }
            });
            form.addView(box);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(form);
        return scroll;
    }

    /**
     * Runs after the commit, so MyApp reads the new value; the activity is recoloured whichever
     * key changed.
     */
    private void changed() {
        MyApp.settingsChanged();
        MyApp.updateAppColor(getActivity());
    }
}
