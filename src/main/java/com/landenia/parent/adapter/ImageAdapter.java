package com.landenia.parent.adapter;

import android.content.Context;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landenia.parent.http.AppContext;

import java.util.List;
import java.util.Map;

/**
 * 图片网格
 */
public class ImageAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;
	private int itemWidth;

	public ImageAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		// 每行三张
		itemWidth = (context.getResources().getDisplayMetrics().widthPixels - 80) / 3;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth));
		} else {
			imageView = (ImageView) convertView;
		}
		String filePath = ParamUtil.parseString((String) list.get(position).get("filePath"));
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, imageView, AppContext.getOptions());
		return imageView;
	}
}
