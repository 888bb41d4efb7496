/*
 * Binds conversation entries to list rows; each map supplies a name, info text, an unread count, a
 * type, and an avatar path. The CommentDialog turns the info text into styled text. The type
 * chooses the row icon: "communication" or "chat". The unread badge is shown or hidden, and the
 * avatar is loaded with rounded options from a fixed base URL plus its path. Clicking a row reads
 * the type again from the map: "communication" opens the communication detail screen with a
 * circleId, and "chat" opens the chat detail screen with the other party's id, name, type, and
 * avatar path. Any other type changes no icon and opens nothing.
 */
package com.landenia.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.activity.ChatDetailActivity;
import com.landenia.parent.activity.CommunicationDetailActivity;
import com.landenia.parent.activity.R;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CommentDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {
	
	/**
	 * This initial empty list is replaced by the constructor argument.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	private AppContext appContext;
	private CommentDialog commentDialog;
	
	public MessageAdapter(Context context, CommentDialog commentDialog, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.commentDialog = commentDialog;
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
			convertView = View.inflate(context, R.layout.item_message, null);
			
			holder = new ViewHolder();  
			holder.avatar = (ImageView) convertView.findViewById(R.id.item_message_avatar);
			holder.type = (ImageView) convertView.findViewById(R.id.item_message_type);
			holder.name = (TextView) convertView.findViewById(R.id.item_message_name);
			holder.info = (TextView) convertView.findViewById(R.id.item_message_info);
			holder.unreadTotal = (TextView) convertView.findViewById(R.id.item_message_unread_total);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String info = ParamUtil.parseString((String) map.get("info"));
		// 0 is passed as the default, and the badge logic below treats that as nothing unread.
		int unreadTotal = ParamUtil.parseInteger((String) map.get("unreadTotal"), 0);
		String name = ParamUtil.parseString((String) map.get("name"));
		String type = ParamUtil.parseString((String) map.get("type"));
		
		// 将消息内容转换为带格式的文本
		SpannableStringBuilder sb = commentDialog.handler(holder.info, info);
		
		// Only these two values set the icon; for any other type, the view keeps whatever
		// background it already has.
		if (type.equals("communication")) {
			holder.type.setBackgroundResource(R.drawable.icon_message_communication);
		}
		if (type.equals("chat")) {
			holder.type.setBackgroundResource(R.drawable.icon_message_chat);
		}
		holder.info.setText(sb);
		holder.name.setText(name);
		// The badge appears for any unread count. A count of 0 hides it, and visibility is set on
		// both paths so recycled rows stay consistent.
		if (unreadTotal > 0) {
			holder.unreadTotal.setText(unreadTotal + "");
			holder.unreadTotal.setVisibility(View.VISIBLE);
		} else {
			holder.unreadTotal.setVisibility(View.GONE);
		}
		
		// The avatar path from the map is appended to the fixed base URL and loaded with
		// getRoundOptions(40).
		DisplayImageOptions options = AppContext.getRoundOptions(40);
		String file_path = ParamUtil.parseString((String) map.get("avatar"));
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + file_path, holder.avatar, options);
		
		// The listener is replaced on every bind so that a recycled row opens the entry it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, Object> node = list.get(currentPosition);
				// The type is read again at click time from the map at the captured position, not
				// taken from the value bound above.
				String type = ParamUtil.parseString((String) node.get("type"));
				if (type.equals("communication")) {
					String circleId = ParamUtil.parseString((String) node.get("circleId"));
					Intent intent = new Intent(context, CommunicationDetailActivity.class);
					intent.putExtra("circleId", circleId);
					context.startActivity(intent);
				}
				if (type.equals("chat")) {
					// The chat screen gets joinerId as "id", joinerType as "type", and the raw
					// avatar path, without the base URL, as "pic".
					String id = ParamUtil.parseString((String) node.get("joinerId"));
					String name = ParamUtil.parseString((String) node.get("name"));
					String joinerType = ParamUtil.parseString((String) node.get("joinerType"));
					String pic = ParamUtil.parseString((String) node.get("avatar"));
					Intent intent = new Intent(context, ChatDetailActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.putExtra("type", joinerType);
					intent.putExtra("pic", pic);
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	public final class ViewHolder {
		public ImageView avatar;
		public ImageView type;
		public TextView name;
		public TextView info;
		public TextView unreadTotal;
	}
}
