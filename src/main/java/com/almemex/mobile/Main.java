/*
 * Main screen of the app: a navigation drawer beside a content frame whose fragment changes with
 * navigation. onCreate builds the drawer and its action-bar toggle, applies the theme colours and
 * the login panel, then reports startup to the API. Each onStart routes whatever the launching
 * intent carries (a web URL, an "almemex" scheme link, or extras put there by
 * NotificationReceiver) to another activity or to a fragment in content_frame. It clears that data
 * or extra after reading it so the next onStart does not route it again. The click handlers and
 * onActivityResult are called by the layout and by the framework.
 */
package com.almemex.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.almemex.mobile.fragment.Category;
import com.almemex.mobile.fragment.Majales;
import com.almemex.mobile.fragment.Pdf;
import com.almemex.mobile.fragment.Supplements;
import com.almemex.mobile.fragment.Tabs;
import com.almemex.mobile.model.AppMenu;
import com.almemex.mobile.utils.TaskHandler;
import com.almemex.mobile.utils.Utils;

public class Main extends FragmentActivity {

    /**
     * Root layout holding the drawer; onCreate wires it to the toggle and starts it closed.
     */
    private DrawerLayout drawerLayout;
    /**
     * Drawer toggle, which must be synced in onPostCreate and told about configuration changes and
     * menu selections for its icon to stay correct.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Owns the drawer's list view and opens menu items; both openView and the pw_link push branch
     * hand their items to it.
     */
    private ActionDrawer adrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        adrawer = new ActionDrawer(this);

        // Each drawer open and close calls invalidateOptionsMenu, so the options menu is rebuilt
        // for the new drawer state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer_dark, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        // Registering the toggle as the listener is what delivers the open and close events above.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        drawerLayout.closeDrawer(adrawer.drawerListView);

        // getActionBar returns null when the theme has no action bar, so every setup call is
        // guarded.
        if(getActionBar() != null) {

            getActionBar().setTitle("");
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setIcon(R.drawable.actionbar_logo_org);
        }

        // Both helpers look up views in the main layout, so they must run after setContentView.
        MyApp.updateAppColor(this);
        MyApp.updateUserInfo(this);

        MyApp.getAPI().pushStartup(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Handles a data URI with any scheme other than the custom one. This code sits in onStart,
        // so it runs every time the activity becomes visible.
        if(getIntent().getDataString() != null && !"almemex".equals(getIntent().getScheme())) {
            String[] vurl = Utils.parseUrl(getIntent().getDataString());
            Integer nid = Utils.getNewsID(getIntent().getDataString());
            String juri = getIntent().getDataString();

            // Clearing the data stops a later onStart from opening the same link again.
            getIntent().setData(null);

            // A non-zero id taken from the URL opens the article directly and skips the rest of
            // the routing.
            if(nid != 0) {

                startActivity(new Intent(this, NewsView.class).putExtra("id", nid.toString()).putExtra("title", getTitle().toString()));
                return;

            } else {

                // When parseUrl gives no parts, the raw URL is shown in PageView instead.
                if(vurl == null && juri != null) {

                    startActivity(new Intent(this, PageView.class).putExtra("url", juri).putExtra("title", getTitle().toString()));
                    return;
                }

                // vurl is read as [0] identifier, [1] title and [2] kind. For example, {"42",
                // "Sports", "tag"} opens NewsCategory with cid "TAG=42" and the title "Sports".
                // Plain categories get the bare id and the activity's own title.
                if (vurl != null && vurl[2].equalsIgnoreCase("tag")) {
                    startActivity(new Intent(this, NewsCategory.class).putExtra("cid", "TAG=" + vurl[0]).putExtra("title", vurl[1]));

                } else if (vurl[2].equalsIgnoreCase("cat")) {

                    startActivity(new Intent(this, NewsCategory.class).putExtra("cid", vurl[0]).putExtra("title", getTitle().toString()));

                } else if (vurl[2].equalsIgnoreCase("majalis")) {

                    // Fragment routes replace content_frame and push onto the back stack, so Back
                    // returns to the previous content.
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // vurl[0] must be numeric here, because Integer.parseInt rejects anything else
                    // with NumberFormatException.
                    transaction.replace(R.id.content_frame, Majales.newInstance(Integer.parseInt(vurl[0])));
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else if (vurl[2].equalsIgnoreCase("sup")) {

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The same identifier is passed as both arguments.
                    transaction.replace(R.id.content_frame, Supplements.newInstance(vurl[0], vurl[0]));
                    transaction.addToBackStack(null);
                    transaction.commit();

                } else if (vurl[2].equalsIgnoreCase("news")) {

                    startActivity(new Intent(this, NewsView.class).putExtra("id", vurl[0]).putExtra("title", getTitle().toString()));
                }
            }

        } else if("almemex".equals(getIntent().getScheme())) {

            // Custom-scheme links are parsed by almemexUrl into the same three fields. Every
            // branch checks for null, so an unparsed link does nothing, and this branch has no
            // majalis route.
            String [] vurl = Utils.almemexUrl(getIntent().getDataString());

            getIntent().setData(null);

            if(vurl != null && vurl[2].equalsIgnoreCase("tag")) {

                startActivity(new Intent(this, NewsCategory.class).putExtra("cid", "TAG="+vurl[0]).putExtra("title", vurl[1]));

            } else if(vurl != null && vurl[2].equalsIgnoreCase("cat")) {

                startActivity(new Intent(this, NewsCategory.class).putExtra("cid", vurl[0]).putExtra("title", getTitle().toString()));

            } else if(vurl != null && vurl[2].equalsIgnoreCase("sup")) {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, Supplements.newInstance(vurl[0], vurl[0]));
                transaction.addToBackStack(null);
                transaction.commit();

            } else if(vurl != null && vurl[2].equalsIgnoreCase("news")) {

                startActivity(new Intent(this, NewsView.class).putExtra("id", vurl[0]).putExtra("title", getTitle().toString()));
            }

        } else if(getIntent().getExtras() != null) {

            // Extras come from a push notification. A cid replaces the content with a Category
            // fragment without adding to the back stack.
            if (getIntent().getExtras().containsKey("cid")) {

                String cat = getIntent().getExtras().getString("cid");
                getIntent().removeExtra("cid");

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, Category.newInstance(cat, getTitle().toString()));
                transaction.commit();

            } else if (getIntent().getExtras().containsKey("pw_link")) {

                // The pw_ extras are rebuilt into a menu item for the drawer to open. Only pw_link
                // is removed, and that alone stops this branch from matching again.
                AppMenu.MenuItem item = new AppMenu.MenuItem();
                item.link = getIntent().getStringExtra("pw_link");
                getIntent().removeExtra("pw_link");
                item.type = getIntent().getStringExtra("pw_type");
                item.title = getIntent().getStringExtra("pw_title");

                adrawer.openView(item);

            } else if (getIntent().getExtras().containsKey("id")) {

                // The id arrives as a string, and "0" opens nothing. NotificationReceiver sends id
                // 0 to its own message screen instead.
                String nid = getIntent().getExtras().getString("id");
                getIntent().removeExtra("id");

                if (Integer.parseInt(nid) != 0) {
                    startActivity(new Intent(this, NewsView.class).putExtra("id", nid).putExtra("title", getTitle().toString()));
                }
            }
        }

        // The session check runs after routing, on every start.
        User.checkSession(this);

        // The layout is forced right-to-left; setLayoutDirection exists from API 17.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to each fragment so that a fragment which started an activity
        // receives the reply. The support manager's list can hold null slots, and these are
        // skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {

            if (fragment != null) {

                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore sets the drawer indicator to match the restored drawer state.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Lets fragments open a menu item through the same drawer logic used for push links.
     */
    public void openView(AppMenu.MenuItem item) {
        adrawer.openView(item);
    }

    /**
     * Takes a View so the layout can bind it through android:onClick. It replaces the content
     * without the back stack.
     */
    public void showPDF(View v){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, Pdf.newInstance("pdf", "الصفحات المصورة"));
        transaction.commit();
    }

    public void showIssue(View v){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The argument holds six comma-separated codes, then "|", then six comma-separated labels
        // in the same order.
        transaction.replace(R.id.content_frame, Tabs.newInstance("LOC,INT,BUS,SPT,CLT,MON|محليات,دولية,إقتصاد,رياضة,ثقافة,اكسترا", "النسخة الورقية"));
        transaction.commit();
    }

    /**
     * With a session, User.userInfo runs and on success switches the panel back to the login
     * layout. Without a session, the login form runs and on success shows the stored name and
     * email.
     */
    public void onClickLogin(View v){

        if(MyApp.getUserSettings().getSessionID() != null) {

            User.userInfo(this, new TaskHandler() {

                @Override
                public void onSuccess(Object result) {
                    findViewById(R.id.loginlayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.uinfolayout).setVisibility(View.GONE);
                }
            });

        } else {
                User.loginForm(this, new TaskHandler() {

                @Override
                public void onSuccess(Object result) {
                    findViewById(R.id.loginlayout).setVisibility(View.GONE);
                    findViewById(R.id.uinfolayout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtuser)).setText(MyApp.getUserSettings().getUserName());
                    ((TextView) findViewById(R.id.txtuser2)).setText(MyApp.getUserSettings().getUserEmail());
                    // Rebuilds the settings and API objects so that they read the newly stored
                    // session.
                    MyApp.refreshApp(Main.this);
                }
            });
        }
    }

    /**
     * Does nothing without a session; otherwise it opens the account page inside InAppView.
     */
    public void onClickAccount(View v){

        if(MyApp.getUserSettings().getSessionID() != null) {
            startActivity(new Intent(this, InAppView.class).putExtra("url", "http://www.news-site.example/user/account.html").putExtra("title", "حسابي"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle handles the home icon first, opening or closing the drawer.
        if(actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
