/*
 * Shows message rows with a title and content preview. Tapping a row reads that message's
 * "messageId" at click time and opens DeanMailDetailActivity with it as an intent extra.
 */
package com.landenia.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landenia.parent.activity.DeanMailDetailActivity;
import com.landenia.parent.activity.R;
import com.landenia.parent.http.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 站内信信息列表
 * @package com.landenia.parent.adapter
 * @file DeanMailAdapter.java
 *
 */
public class DeanMailAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private Context context = null;
	private AppContext appContext = null;
	
	/**
	 * 构造函数
	 */
	public DeanMailAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.appContext = AppContext.getInstance();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getCount() == 0)
			return null;
		// Final copy of the position so the click listener, attached again on each bind, opens the
		// message this view currently shows.
		final int currentPosition = position;
		ViewHolder holder = null;
		// Only new rows inflate the layout and look up their views; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dean_mail, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_dean_mail_title);
			holder.content = (TextView) convertView.findViewById(R.id.item_dean_mail_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = list.get(position);
		// Missing fields pass through ParamUtil.parseString before being shown.
		holder.title.setText(ParamUtil.parseString((String) map.get("messageTitle")));
		holder.content.setText(ParamUtil.parseString((String) map.get("messageContent")));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map is fetched again at click time, so the id matches the list contents when
				// the tap happens.
				Map<String, Object> map = list.get(currentPosition);
				String messageId = ParamUtil.parseString((String) map.get("messageId"));
				// The context is the list's Activity, so starting from it needs no new-task flag.
				Intent intent = new Intent(context, DeanMailDetailActivity.class);
				// The detail screen receives only the message id under the key "messageId".
				intent.putExtra("messageId", messageId);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 子项数据结构
	 * */
	public final class ViewHolder {
		public TextView title;
		public TextView content;
	}
}
