/*
 * Image button whose code-only constructor sets a borderless style and the new-comments icon; the
 * attribute constructor leaves both to the given attributes.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.almemex.mobile.R;

public class MenuCommentItem extends ImageButton {

	public MenuCommentItem(Context context) {
		super(context, null, 0, R.style.HoloButton_Borderless);
		setImageResource(R.drawable.ic_new_comments);
	}
	  
	public MenuCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
