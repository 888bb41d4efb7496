package com.landenia.parent.adapter;

import android.content.Context;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.R;
import com.landenia.parent.http.AppContext;

import java.util.List;
import java.util.Map;

/**
 * 图片列表: a picture with its text and time.
 */
public class ClassDetailImageAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private Context context;

	public ClassDetailImageAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_class_detail_image, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_class_detail_image_image);
			holder.text = (TextView) convertView.findViewById(R.id.item_class_detail_image_text);
			holder.time = (TextView) convertView.findViewById(R.id.item_class_detail_image_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String filePath = ParamUtil.parseString((String) map.get("filePath"));
		String text = ParamUtil.parseString((String) map.get("title"));
		if (text.equals("")) {
			text = ParamUtil.parseString((String) map.get("content"));
		}
		String addTime = ParamUtil.parseString((String) map.get("addTime"));

		if (filePath.equals("")) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, holder.image, AppContext.getOptions());
		}
		holder.text.setText(text);
		holder.text.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
		holder.time.setText(addTime);
		holder.time.setVisibility(addTime.equals("") ? View.GONE : View.VISIBLE);
		return convertView;
	}

	public final class ViewHolder {
		ImageView image;
		TextView text;
		TextView time;
	}
}
