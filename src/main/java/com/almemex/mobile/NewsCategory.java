/*
 * Shows one news category. When the intent carries a cid, the activity sets its title from the
 * extras and places a Category fragment in its content frame. Every start forces right-to-left
 * layout.
 */
package com.almemex.mobile;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;

import com.almemex.mobile.fragment.Category;

public class NewsCategory extends FragmentActivity {

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_category);

		// Without a cid the frame stays empty. The cid is removed once read, so a later check of
		// this intent finds none.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("cid")) {
			
			setTitle(getIntent().getStringExtra("title"));
			
			String cat = getIntent().getExtras().getString("cid");
			
		    getIntent().removeExtra("cid");
		    
		    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		    transaction.replace(R.id.content_frame, Category.newInstance(cat, getTitle().toString()));
		    transaction.commit();
		}

	}

	@Override
	@SuppressLint({ "DefaultLocale", "NewApi" })
	public void onStart() {
		
		super.onStart();

        // setLayoutDirection exists from API 17.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(ViewCompat.LAYOUT_DIRECTION_RTL);
        }
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

}
