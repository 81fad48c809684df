/*
 * Shows the signed-in user's favorite items in a list and opens a tapped item in NewsView.
 * onCreateView builds the list, titles the screen and calls loadCategory. loadCategory either
 * prompts for login when no session exists or fetches the "FAV" category through MyApp's API. A
 * loading panel and a tappable message panel inside rootView report progress and failures, and
 * tapping the message retries the load. onStart and onStop report and clear the screen in
 * analytics.
 */
package com.almemex.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.almemex.mobile.MyApp;
import com.almemex.mobile.NewsView;
import com.almemex.mobile.R;
import com.almemex.mobile.User;
import com.almemex.mobile.adapter.FavAdapter;
import com.almemex.mobile.model.MessageResult;
import com.almemex.mobile.model.UserFav;
import com.almemex.mobile.utils.TaskHandler;

import java.util.ArrayList;

public class Fav extends Fragment {
    private ListView list;
    /**
     * Kept from onCreateView so the loading and message helpers can find their views later; those
     * helpers assume onCreateView has already run.
     */
    private View rootView;

    public Fav(){}

    public static Fragment newInstance() {
        Fragment fragment = new Fav();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        MyApp.updateAppColor(getActivity());

        rootView = inflater.inflate(R.layout.fav, container, false);

        list = (ListView) rootView.findViewById(R.id.listFiles);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The instanceof check skips any list entry that is not a favorite row, so only
                // favorite rows open NewsView.
                if (parent.getItemAtPosition(position) instanceof UserFav.Row) {
                    UserFav.Row item = (UserFav.Row)parent.getItemAtPosition(position);
                    // The id is passed as a string, and the title is the activity's current title,
                    // which onCreateView set to the favorites menu label.
                    startActivity(new Intent(getActivity(), NewsView.class)
                            .putExtra("id", item.id.toString())
                            .putExtra("title", getActivity().getTitle().toString()));
                }
            }
        });

        getActivity().setTitle(R.string.menu_fav1);

        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(getActivity().getTitle());
            getActivity().getActionBar().setSubtitle("");
        }

        // Uses reload true with the default showloading true, so the first visit shows the loading
        // panel.
        loadCategory(true);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        MyApp.gaSendScreenName(getContext(), "favorite", "Favorite Screen");
    }

    @Override
    public void onStop() {
        super.onStop();

        MyApp.gaSendClearScreen("favorite");

    }

    public void showLoading() {

        // Hiding the message first keeps the two panels from showing at once, for example on a
        // retry started from the message itself.
        clearLoadingMessage();
        rootView.findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {

        rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
    }

    public void loadingMessage(int msg) {
        rootView.findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);

        TextView txtMessage = (TextView)rootView.findViewById(R.id.txtMessage);
        txtMessage.setText(msg);

        // Tapping the message reloads with the loading panel shown, so a failed or login-blocked
        // load can be retried.
        rootView.findViewById(R.id.loadingMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategory(true);
            }
        });
    }

    public void clearLoadingMessage() {

        rootView.findViewById(R.id.loadingMessage).setVisibility(View.GONE);
    }

    public void loadCategory(boolean reload) {

        // Shows the loading panel by default.
        loadCategory(reload, true);
    }

    public void loadCategory(boolean reload, final boolean showloading) {

        // favorites need a logged-in user
        if (MyApp.getUserSettings().getSessionID() == null) {
            // With no session the login form runs instead of the fetch. On success the user info
            // is refreshed and loadCategory(true) starts over; on failure the login message is
            // shown.
            User.loginForm(getActivity(), new TaskHandler() {
                @Override
                public void onSuccess(Object data) {

                    MyApp.updateUserInfo(getActivity());

                    loadCategory(true);
                }

                @Override
                public void onFailure() {

                    loadingMessage(R.string.fav_login);
                }
            });
        }
        else {
            if (showloading) {
                showLoading();
            }

            MyApp.getAPI().getCategory("FAV", reload, new TaskHandler() {
                @Override
                public void onSuccess(Object result) {

                    // A MessageResult leaves the list and its current adapter unchanged; any other
                    // result is cast to favorite rows and bound through a new FavAdapter.
                    if (!(result instanceof MessageResult)) {
                        ArrayList<UserFav.Row> rows = (ArrayList<UserFav.Row>)result;
                        list.setAdapter(new FavAdapter(getContext(), rows));
                    }
                }

                @Override
                public void onFailure() {

                    // A generic loading error is the default; when MyApp reports the device
                    // offline, the connection error is shown instead.
                    int msg = R.string.loading_error;

                    if (!MyApp.isOnline()) {
                        msg = R.string.connection_error;
                    }

                    loadingMessage(msg);
                }

                @Override
                public void onFinish() {

                    // Hides the panel only when this call showed it, so a load started without the
                    // panel leaves the panel state alone.
                    if (showloading) {
                        hideLoading();
                    }
                }
            });
        }

    }
}
