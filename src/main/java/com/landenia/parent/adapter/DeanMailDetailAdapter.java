/*
 * Shows the entries of one message thread, each with a title, a sender-and-time line and the
 * content. The sender's name is left out when the entry marks the user as hidden. These rows have
 * no click handling.
 */
package com.landenia.parent.adapter;

import android.content.Context;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landenia.parent.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 站内信信息列表
 * @package com.landenia.parent.adapter
 * @file DeanMailDetailAdapter.java
 *
 */
public class DeanMailDetailAdapter extends BaseAdapter {

	/**
	 * Kept by reference; the adapter never changes it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private Context context = null;
	
	/**
	 * 构造函数
	 */
	public DeanMailDetailAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();//返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);//根据位置获得对象 
	}

	@Override
	public long getItemId(int position) {
		return position;//以位置作为ID
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getCount() == 0)
			return null;
		ViewHolder holder = null;
		// A new row inflates its layout and caches three text views; a recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dean_mail_detail, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_dean_mail_title);
			holder.time = (TextView) convertView.findViewById(R.id.item_dean_mail_time);
			holder.content = (TextView) convertView.findViewById(R.id.item_dean_mail_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = list.get(position);
		
		String addTime = ParamUtil.parseString((String) map.get("addTime"));
		String userName = ParamUtil.parseString((String) map.get("userName"));
		String userHidden = ParamUtil.parseString((String) map.get("userHidden"));
		// By default the line reads name then time, for example "Li 10:30".
		String timeText = userName+" "+addTime;
		// A userHidden value of exactly "1" hides the name and shows only the time, for example
		// "10:30"; any other value, including an empty one, keeps the name.
		if (userHidden.equals("1")) {
			timeText = addTime;
		}
		
		// Title and content pass through ParamUtil.parseString like the other fields before they
		// are shown.
		holder.title.setText(ParamUtil.parseString((String) map.get("messageTitle")));
		holder.time.setText(timeText);
		holder.content.setText(ParamUtil.parseString((String) map.get("messageContent")));
		return convertView;
	}

	/**
	 * 子项数据结构
	 * */
	public final class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView content;
	}
}
