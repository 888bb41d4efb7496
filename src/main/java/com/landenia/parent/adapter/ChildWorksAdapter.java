/*
 * Lists children's works as full-width image cards, each with a title from "title" and a picture
 * loaded from "filePath". Tapping a card opens ChildWorksDetailActivity with that entry's "id" as
 * the "childWorksId" extra. The image box uses a 4:3 size derived from the screen width passed to
 * the constructor.
 */
package com.landenia.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.parent.activity.ChildWorksDetailActivity;
import com.landenia.parent.activity.R;
import com.landenia.parent.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 孩子的作品
 */
public class ChildWorksAdapter extends BaseAdapter {

	private List<Map<String, Object>> list = new ArrayList<>();
	private Context context;
	private AppContext appContext;
	/**
	 * Holds the usable card width, already reduced by 30 from the screen width given to the
	 * constructor.
	 */
	private Integer screenWidth;

	public ChildWorksAdapter(Context context, List<Map<String, Object>> list, Integer screenWidth) {
		this.context = context;
		this.list = list;
		// Unboxes the argument, so a null width throws here. A width of 1080 is stored as 1050.
		this.screenWidth = screenWidth - 30;
		// 应用单例
		appContext = AppContext.getInstance();
	}

	@Override
	public int getCount() {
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
		// Returns null for an empty list; the list view normally asks for no rows at a count of 0.
		if (getCount() == 0)
			return null;
		final int currentPosition = position;
		ViewHolder viewHolder;
		if (view == null) {
			view = View.inflate(context, R.layout.item_child_works, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) view.findViewById(R.id.item_child_works_image);
			viewHolder.title = (TextView) view.findViewById(R.id.item_child_works_title);
			// The image size is set only when a row is inflated; recycled rows keep it, since the
			// width never changes.
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) viewHolder.image.getLayoutParams();
			para.width = screenWidth;
			// Divides before multiplying, so the height is truncated. For a width of 1050: 1050 /
			// 4 = 262, and 262 * 3 = 786, not 787.5.
			para.height = screenWidth / 4 * 3;
			viewHolder.image.setLayoutParams(para);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Map<String, Object> map = list.get(position);
		// The title is cast to String before parsing, so a non-String value throws
		// ClassCastException.
		viewHolder.title.setText(ParamUtil.parseString((String) map.get("title")));

		String filePath = ParamUtil.parseString((String) map.get("filePath"));

		// 点击查看作品详情
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is read from the list at tap time using the position bound last, so a
				// recycled row opens its current entry.
				String childWorksId = ParamUtil.parseString((String) list.get(currentPosition).get("id"));
				Intent intent = new Intent(context, ChildWorksDetailActivity.class);
				intent.putExtra("childWorksId", childWorksId);
				context.startActivity(intent);
			}
		});

		DisplayImageOptions options = AppContext.getLoadingOptions();
		// Uses the loading options, not round ones, and loads from the fixed server prefix plus
		// the entry's "filePath".
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, viewHolder.image, options);
		return view;

	}

	/**
	 * Holds one card's image and title views.
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView title;
	}
}
