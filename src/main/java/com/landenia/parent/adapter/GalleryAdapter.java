/*
 * Supplies a ViewPager with one page per URL in the given list, so the URL list's size is the page
 * count. Each page is inflated from a layout holding a zoomable image and a progress spinner. The
 * shared image loader in AppContext fetches the URL into that image, and a listener shows the
 * spinner when loading starts and hides it on failure or completion. instantiateItem adds each
 * page to the pager and returns the page view itself as its key, which isViewFromObject matches by
 * equality and destroyItem removes. Nothing is saved or restored across state changes.
 */
package com.landenia.parent.adapter;

import android.app.Activity;
import android.frame.zoom.ZoomImageView;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.landenia.parent.activity.R;
import com.landenia.parent.http.AppContext;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class GalleryAdapter extends PagerAdapter {

	private List<String> urlList;
	private LayoutInflater inflater;
	
	/**
	 * The list is held as given, not copied, so later changes to it show up in getCount.
	 */
	public GalleryAdapter(Activity activity, List<String> urlList) {
		inflater = activity.getLayoutInflater();
		this.urlList = urlList;
	}
	
	public void destroyItem(ViewGroup view, int position, Object object) {
		((ViewPager) view).removeView((View) object);
	}
	
	public void finishUpdate(View container) {
		
	}
	
	public int getCount() {
		return urlList.size();
	}
	
	public Object instantiateItem(ViewGroup view, int position) {
		// attachToRoot is false so the layout is attached only once, by the addView call at the
		// end of this method.
		View imageLayout = inflater.inflate(R.layout.gallery_swtich_image, view, false);
		final ZoomImageView imageView = (ZoomImageView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		
		// The spinner is final so the anonymous listener can use it; each page's listener toggles
		// only its own spinner.
		AppContext.imageLoader.displayImage(urlList.get(position), imageView, AppContext.getNormalOptions(), new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
				spinner.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
			}
			
		});
		((ViewPager) view).addView(imageLayout, 0);
		
		// The page view doubles as the key object, which is why destroyItem can cast the object
		// back to View and remove it.
		return imageLayout;
	}
	
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
	
	public Parcelable saveState() {
		return null;
	}
	
	public void startUpdate(View container) {
		
	}
}
