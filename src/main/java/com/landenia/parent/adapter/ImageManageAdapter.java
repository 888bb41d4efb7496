/*
 * Shows a set of images as square cells, each with a remove icon; every item is a map carrying
 * "filePath" and "imageId". The cell side is computed once in the constructor from the screen
 * width and applied to each newly inflated row. Each image is loaded by appending filePath to a
 * fixed base URL. Tapping a cell's remove icon deletes that map from the list, refreshes the
 * adapter, and then reports the removed item's imageId to the RemoveListener, if one is set. The
 * public list is the caller's own list, so removals change it as well.
 */
package com.landenia.parent.adapter;

import android.app.Activity;
import android.content.Context;
import android.frame.util.ParamUtil;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landenia.parent.activity.R;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.ActivityTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageManageAdapter extends BaseAdapter {
	
	/**
	 * This initial empty list is replaced by the constructor argument.
	 */
	public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private RemoveListener removeListener;
	private AppContext appContext;
	private Context context;
	private Integer itemWidth;
	
	public ImageManageAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		appContext = AppContext.getInstance();
		
		DisplayMetrics dm = ActivityTool.displayMetrics((Activity) context);
		// Example: a 1080-pixel-wide screen gives (1080 - 80) / 3 = 333 pixels per cell, because
		// integer division drops the remainder.
		itemWidth = (dm.widthPixels - 80) / 3;
		System.out.println(itemWidth);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final int currentPosition = position;
		if (getCount() == 0) {
			return null;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_image_manage, null);
			
			holder = new ViewHolder();  
			holder.image = (ImageView) convertView.findViewById(R.id.item_image_manage_image);
			holder.remove = (ImageView) convertView.findViewById(R.id.item_image_manage_remove);
			
			// The square size is applied only when a row is first inflated; recycled rows keep the
			// size they already have.
			ViewGroup.LayoutParams para = holder.image.getLayoutParams();
			para.width = itemWidth;
			para.height = itemWidth;
			holder.image.setLayoutParams(para);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String file_path = ParamUtil.parseString((String) map.get("filePath"));
		// A new listener is set on every bind, so a recycled row acts on the position it currently
		// shows.
		holder.remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The map is looked up at click time from the captured position.
				// List.remove(Object) then drops the first map that is equal to it.
				Map<String, Object> item = list.get(currentPosition);
				list.remove(item);
				notifyDataSetChanged();
				
				if (removeListener != null) {
					// imageId is read from the removed map, which is still held locally after it
					// leaves the list.
					String imageId = ParamUtil.parseString((String) item.get("imageId"));
					removeListener.onRemove(imageId);
				}
			}
		});
		
		DisplayImageOptions options = AppContext.getOptions();
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + file_path,holder.image,options);
		
		return convertView;
	}
	
	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}
	
	/**
	 * Receives the imageId of an image after its map has already left the list and the adapter has
	 * been notified.
	 */
	public static interface RemoveListener {
		public void onRemove(String imageId);
	}
	
	public final class ViewHolder {
		public ImageView image;
		public ImageView remove;
	}
}
