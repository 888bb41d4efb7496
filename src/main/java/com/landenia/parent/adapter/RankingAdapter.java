/*
 * Shows a ranking list where each map supplies a name (trueName), a count (times) shown as text,
 * and an image path (patriarchPic). The image is loaded with rounded options from a fixed base URL
 * plus that path. Rows appear in list order, because no sorting or filtering happens here. No
 * click listener is set on rows.
 */
package com.landenia.parent.adapter;

import android.content.Context;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.activity.R;
import com.landenia.parent.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RankingAdapter extends BaseAdapter {
	
	private Context context;
	private AppContext appContext;
	/**
	 * This initial empty list is replaced by the constructor argument.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	public RankingAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		appContext = AppContext.getInstance();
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
		if (getCount() == 0) {
			return null;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_ranking, null);
			
			holder = new ViewHolder();  
			holder.image = (ImageView) convertView.findViewById(R.id.item_ranking_image);
			holder.name = (TextView) convertView.findViewById(R.id.item_ranking_name);
			holder.num = (TextView) convertView.findViewById(R.id.item_ranking_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound on each call, so recycled rows are fully overwritten for the
		// current position.
		Map<String, Object> map = list.get(position);
		String file_path = ParamUtil.parseString((String) map.get("patriarchPic"));
		holder.name.setText(ParamUtil.parseString((String) map.get("trueName")));
		holder.num.setText(ParamUtil.parseString((String) map.get("times")));
		
		// getRoundOptions is called with 30 here; the other adapters pass their own values.
		DisplayImageOptions options = AppContext.getInstance().getRoundOptions(30);
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + file_path, holder.image, options);
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView num;
	}
}
