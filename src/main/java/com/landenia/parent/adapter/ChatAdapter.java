/*
 * Turns a list of message maps into chat rows. Each row shows its "addTime" and exactly one of two
 * bubbles, chosen by "type". The row text is the "content" value passed through
 * commentDialog.handler, and the avatar is loaded from "pic". Tapping a row opens
 * CommunicationDetailActivity for that row's "circleId".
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landenia.parent.activity.CommunicationDetailActivity;
import com.landenia.parent.activity.R;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.CommentDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天记录列表
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * The empty initializer is replaced by the constructor's list. The adapter keeps that same
	 * list object, so a null argument makes getCount throw.
	 */
	private List<Map<String, Object>> list = new ArrayList<>();
	private Context context;
	private AppContext appContext;
	private CommentDialog commentDialog;

	public ChatAdapter(Context context, CommentDialog commentDialog, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.commentDialog = commentDialog;
		// 获取应用单例
		appContext = AppContext.getInstance();
	}

	@Override
	public int getCount() {
		// Row count is read from the list on each call, so changes the caller makes to the list
		// show up after the view is refreshed.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// An empty list yields null here; the list view normally asks for no rows when the count
		// is 0.
		if (getCount() == 0)
			return null;
		final int currentPosition = position;
		ViewHolder viewHolder;
		// A recycled row reuses the ViewHolder stored in its tag; only a fresh inflate looks the
		// views up.
		if (view == null) {
			view = View.inflate(context, R.layout.item_chat, null);
			viewHolder = new ViewHolder();
			viewHolder.time = (TextView) view.findViewById(R.id.chat_time);
			viewHolder.fromContainer = (LinearLayout) view.findViewById(R.id.chart_from_container);
			viewHolder.toContainer = (RelativeLayout) view.findViewById(R.id.chart_to_container);
			viewHolder.fromContent = (TextView) view.findViewById(R.id.chatfrom_content);
			viewHolder.toContent = (TextView) view.findViewById(R.id.chatto_content);
			viewHolder.fromAvatar = (ImageView) view.findViewById(R.id.chatfrom_icon);
			viewHolder.toAvatar = (ImageView) view.findViewById(R.id.chatto_icon);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Both bubbles are hidden first because a recycled row still shows the previous row's
		// bubble; exactly one is made visible below.
		viewHolder.fromContainer.setVisibility(View.GONE);
		viewHolder.toContainer.setVisibility(View.GONE);

		Map<String, Object> map = list.get(position);
		// Each value is cast to String before parsing, so a non-String value under these keys
		// throws ClassCastException.
		String addTime = ParamUtil.parseString((String) map.get("addTime"));
		String type = ParamUtil.parseString((String) map.get("type"));
		String content = ParamUtil.parseString((String) map.get("content"));
		String filePath = ParamUtil.parseString((String) map.get("pic"));

		viewHolder.time.setText(addTime);

		System.out.println("filePath: " + filePath);

		DisplayImageOptions options = AppContext.getRoundOptions(40);
		SpannableStringBuilder sb = null;
		// Only the exact value "from" selects the from bubble; anything else, including a missing
		// type, falls to the to bubble.
		if ("from".equals(type)) {
			// handler receives the target TextView together with the raw content and returns the
			// styled text that is then set on it.
			sb = commentDialog.handler(viewHolder.fromContent, content);
			viewHolder.fromContainer.setVisibility(View.VISIBLE);
			viewHolder.fromContent.setText(sb);
			// Both sides load their avatar from the same "pic" key, with round options of 40.
			AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, viewHolder.fromAvatar, options);
		} else {
			sb = commentDialog.handler(viewHolder.toContent, content);
			viewHolder.toContainer.setVisibility(View.VISIBLE);
			viewHolder.toContent.setText(sb);
			AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, viewHolder.toAvatar, options);
		}

		// The listener is replaced on every bind, so a recycled row opens the entry now at
		// currentPosition. circleId is read from the list at tap time, not at bind time.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String circleId = ParamUtil.parseString((String) list.get(currentPosition).get("circleId"));
				Intent intent = new Intent(context, CommunicationDetailActivity.class);
				intent.putExtra("circleId", circleId);
				context.startActivity(intent);
			}
		});

		return view;

	}

	/**
	 * Caches the looked-up row views in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView time;
		public LinearLayout fromContainer;
		public RelativeLayout toContainer;
		public TextView fromContent;
		public TextView toContent;
		public ImageView toAvatar;
		public ImageView fromAvatar;
	}
}
