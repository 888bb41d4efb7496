// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 布局中使用的ViewPager
 */
public class ViewPagerView extends ViewPager {

	public ViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
