/*
 * Binds contact rows for a list of SortModel items grouped by sortLetters. getView fills a
 * recycled row through its ViewHolder, shows a group header on the first item of each run of equal
 * sortLetters, and shows an unread badge when the count is positive. It also wires taps: the row
 * opens the chat and the avatar opens the teacher or parent profile. getPositionForSection finds
 * the first item whose sortLetters begin with a given character, and updateListView swaps the list
 * and redraws.
 */
package com.landenia.parent.widget;

import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.R;
import com.landenia.parent.activity.ChatDetailActivity;
import com.landenia.parent.activity.PatriarchDetailActivity;
import com.landenia.parent.activity.TeacherDetailActivity;
import com.landenia.parent.http.AppContext;

import java.util.List;

/**
 * 联系人列表: group header, avatar, name and unread count.
 */
public class SortAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; updateListView replaces it.
	 */
	private List<SortModel> list;
	private Context context;

	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 更新列表数据
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_sort, null);
			holder = new ViewHolder();
			holder.module = (TextView) convertView.findViewById(R.id.item_sort_module);
			holder.catalog = (TextView) convertView.findViewById(R.id.item_sort_catalog);
			holder.avatar = (ImageView) convertView.findViewById(R.id.item_sort_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.item_sort_name);
			holder.unread = (TextView) convertView.findViewById(R.id.item_sort_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row keeps the previous item's state, so every view below is set in both
		// branches.
		final SortModel model = list.get(position);
		String letters = ParamUtil.parseString(model.getSortLetters());

		// 家长分组开始
		holder.module.setVisibility(model.isModule() ? View.VISIBLE : View.GONE);
		// 分组的第一项显示分组名
		if (position == 0 || !letters.equals(ParamUtil.parseString(list.get(position - 1).getSortLetters()))) {
			holder.catalog.setText(letters);
			holder.catalog.setVisibility(View.VISIBLE);
		} else {
			holder.catalog.setVisibility(View.GONE);
		}

		holder.name.setText(ParamUtil.parseString(model.getName()));
		// unread is kept as a string and parsed with 0 passed in as the fallback; only counts
		// above 0 show the badge.
		int unread = ParamUtil.parseInteger(model.getUnread(), 0);
		if (unread > 0) {
			holder.unread.setText(unread + "");
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.GONE);
		}

		// The image path is appended to the server's base address and drawn round through the
		// app's shared image loader.
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + ParamUtil.parseString(model.getImage()),
				holder.avatar, AppContext.getRoundOptions(40));

		// 打开对话
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatDetailActivity.class);
				intent.putExtra("id", ParamUtil.parseString(model.getId()));
				intent.putExtra("name", ParamUtil.parseString(model.getName()));
				intent.putExtra("type", ParamUtil.parseString(model.getType()));
				intent.putExtra("pic", ParamUtil.parseString(model.getImage()));
				context.startActivity(intent);
			}
		});
		// 打开成员资料
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				// Any type other than "teacher", including null, opens the parent profile.
				if ("teacher".equals(model.getType())) {
					intent = new Intent(context, TeacherDetailActivity.class);
					intent.putExtra("teacherId", ParamUtil.parseString(model.getId()));
				} else {
					intent = new Intent(context, PatriarchDetailActivity.class);
					intent.putExtra("patriarchId", ParamUtil.parseString(model.getId()));
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 该字母首次出现的位置, -1 when none.
	 */
	public int getPositionForSection(int letter) {
		for (int i = 0; i < list.size(); i++) {
			String letters = list.get(i).getSortLetters();
			// letter is compared as a character code, e.g. 66 matches "B"; null or empty
			// sortLetters are skipped and the first match wins.
			if (letters != null && letters.length() > 0 && letters.charAt(0) == letter) {
				return i;
			}
		}
		return -1;
	}

	public final class ViewHolder {
		TextView module;
		TextView catalog;
		ImageView avatar;
		TextView name;
		TextView unread;
	}
}
