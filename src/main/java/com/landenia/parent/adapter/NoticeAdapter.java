/*
 * Lists notices. Each row shows the notice title, puts its addTime in the content view, and shows
 * a thumbnail taken from the first entry of the notice's imageList. The thumbnail is loaded from a
 * fixed base URL plus that entry's filePath. When there is no image list, the list is empty, or
 * the path is empty, the image view is hidden. Clicking a row opens the notice detail screen,
 * passing the map's classNoticeId under the key "noticeId". Rows are recycled through a ViewHolder
 * stored in the view's tag.
 */
package com.landenia.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.activity.NoticeDetailActivity;
import com.landenia.parent.activity.R;
import com.landenia.parent.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {
	
	private Context context;
	private AppContext appContext;
	/**
	 * This initial empty list is replaced by the constructor argument.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	public NoticeAdapter(Context context, List<Map<String, Object>> list) {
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		final int currentPosition = position;
		if (getCount() == 0) {
			return null;
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_notice, null);
			
			holder = new ViewHolder();  
			holder.image = (ImageView) convertView.findViewById(R.id.item_notice_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_notice_title);
			holder.content = (TextView) convertView.findViewById(R.id.item_notice_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.title.setText(ParamUtil.parseString((String) map.get("title")));
		// The content view shows the addTime value, not the notice body.
		holder.content.setText(ParamUtil.parseString((String) map.get("addTime")));
		
		String file_path = "";
		// This unchecked cast expects imageList to be a list of maps; a missing or empty list
		// leaves file_path as "".
		List<Map<String, Object>> imageList = (List<Map<String, Object>>) map.get("imageList");
		if (imageList != null && imageList.size() > 0) {
			file_path = ParamUtil.parseString((String) imageList.get(0).get("filePath"));
		}
		
		// Visibility is set on both branches, so a recycled row never keeps the previous notice's
		// image state.
		if (!"".equals(file_path)) {
			DisplayImageOptions options = AppContext.getOptions();
			AppContext.imageLoader.displayImage("http://203.0.113.10/" + file_path, holder.image, options);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.GONE);
		}
		
		// The listener is replaced on each bind, and the id is read from the list at click time
		// using the captured position.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String noticeId = ParamUtil.parseString((String) list.get(currentPosition).get("classNoticeId"));
				Intent intent = new Intent(context, NoticeDetailActivity.class);
				intent.putExtra("noticeId", noticeId);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	public final class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView content;
		public TextView editBtn;
	}
}
