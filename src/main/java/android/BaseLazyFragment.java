package android;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment that loads lazily: onFirstUserVisible runs once the fragment is both created and
 * first shown to the user (as a ViewPager page becomes current, or at once outside a pager), then
 * onUserVisible and onUserInvisible follow each later show and hide.
 */
public abstract class BaseLazyFragment extends Fragment {
    private boolean prepared = false, firstShown = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepared = true;
        if (getUserVisibleHint()) {
            showFirst();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!prepared) {
            return;
        }
        if (isVisibleToUser) {
            if (firstShown) {
                onUserVisible();
            } else {
                showFirst();
            }
        } else if (firstShown) {
            onUserInvisible();
        }
    }

    private void showFirst() {
        if (!firstShown) {
            firstShown = true;
            onFirstUserVisible();
        }
    }

    public abstract void onFirstUserVisible();

    public abstract void onUserVisible();

    public abstract void onUserInvisible();
}
