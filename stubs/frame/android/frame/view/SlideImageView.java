// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播
 */
public class SlideImageView extends FrameLayout {

	private static final long INTERVAL = 4000;

	private final ViewPager viewPager;

	private final List<ImageView> pages = new ArrayList<ImageView>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds the pages of these image urls and starts paging. */
	public void bulider(List<String> urls) {
		pages.clear();
		for (String url : urls) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(url, imageView);
			pages.add(imageView);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		onStart();
	}

	/** Starts moving through the pages. */
	public void onStart() {
		handler.removeCallbacks(nextPage);
		if (pages.size() > 1) {
			handler.postDelayed(nextPage, INTERVAL);
		}
	}

	/** Stops moving through the pages. */
	public void onStop() {
		handler.removeCallbacks(nextPage);
	}
}
