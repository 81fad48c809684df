/*
 * Shows a page of eight buttons, each linking to one of the outlet's external pages, and reports
 * both the screen and each tap to analytics through MyApp. onCreateView clears the action bar
 * text, applies the app colour and wires buttons btn1 through btn8 to openPage with the tags "1"
 * to "8". openPage maps each tag to a fixed web address, starts a view intent for it, then sends a
 * UX click event whose label names the destination. onStart and onStop bracket the visible period
 * with a screen-name report and a clear.
 */
package com.almemex.mobile.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.R;

public class AlmemexPages extends Fragment {

    /**
     * The public no-argument constructor lets the framework recreate the fragment; newInstance
     * passes no arguments, so the fragment carries no state of its own.
     */
    public AlmemexPages(){}

    public static Fragment newInstance() {
        Fragment fragment = new AlmemexPages();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.almemex_pages, container, false);

        // The check skips the update when the host activity has no platform action bar, since
        // getActionBar can return null.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle("");
            getActivity().getActionBar().setSubtitle("");
        }

        MyApp.updateAppColor(getActivity());

        // Each button's tag matches its number; openPage tests tag "8" before "4", but the order
        // has no effect because each tag is compared exactly.
        rootView.findViewById(R.id.btn1).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage("1");
            }
        });

        rootView.findViewById(R.id.btn2).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage("2");
            }
        });

        rootView.findViewById(R.id.btn3).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage("3");
            }
        });

        rootView.findViewById(R.id.btn4).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage("4");
            }
        });

        rootView.findViewById(R.id.btn5).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage("5");
            }
        });

        rootView.findViewById(R.id.btn6).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage("6");
            }
        });

        rootView.findViewById(R.id.btn7).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage("7");
            }
        });

        rootView.findViewById(R.id.btn8).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPage("8");
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to analytics under the two given names each time the fragment
        // becomes visible.
        MyApp.gaSendScreenName(getContext(), "alwasatpages", "Almemex Pages Screen");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The matching clear when the fragment stops, here passing null as the screen name.
        MyApp.gaSendClearScreen(null);
    }

    /**
     * Takes a tag from "1" to "8". Each branch builds an ACTION_VIEW intent for its fixed address
     * and starts it from the host activity, which hands the address to whatever app handles it.
     * For example, tag "5" sets the matching label and opens that channel's address.
     */
    public void openPage(String tag) {
        // A tag outside "1" to "8" matches no branch and starts nothing, yet the click event is
        // still sent with this empty label.
        String label = "";
        Intent browserIntent;

        if (tag.equals("1")) {
            label = "Facebook";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplenews"));
            getActivity().startActivity(browserIntent);
        }
        else if (tag.equals("2")) {
            label = "Twitter";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplenews"));
            getActivity().startActivity(browserIntent);
        }
        else if (tag.equals("3")) {
            label = "Instagram";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/examplenews"));
            getActivity().startActivity(browserIntent);
        }
        else if (tag.equals("8")) {
            label = "Snapchat";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.snapchat.com/add/examplenews"));
            getActivity().startActivity(browserIntent);
        }
        else if (tag.equals("4")) {
            label = "Google +";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/000000000000000000000"));
            getActivity().startActivity(browserIntent);
        }
        else if (tag.equals("5")) {
            label = "Youtube";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/user/examplenews"));
            getActivity().startActivity(browserIntent);
        }
        else if (tag.equals("6")) {
            label = "Linked In";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bh.linkedin.com/company/example-news"));
            getActivity().startActivity(browserIntent);
        }
        else if (tag.equals("7")) {
            label = "Rss";
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news.example/rss/"));
            getActivity().startActivity(browserIntent);
        }

        // Runs after whichever branch ran; if startActivity throws ActivityNotFoundException
        // because no app handles the address, this line is not reached.
        MyApp.gaSendEvent("UX", "Click", label);
    }
}
