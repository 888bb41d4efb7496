/*
 * Shows teachers as rows, each with a square avatar and a name. The constructor turns the given
 * width into one avatar side length, and each newly inflated row's avatar is sized to it. The same
 * length is passed to getRoundOptions when the avatar is loaded from a fixed base URL plus the
 * teacherPic path. Clicking a row opens the teacher detail screen, passing teacherId. Despite its
 * name, the screenWidth field holds this derived side length, not the screen width.
 */
package com.landenia.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.parent.activity.R;
import com.landenia.parent.activity.TeacherDetailActivity;
import com.landenia.parent.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherAdapter extends BaseAdapter {
	
	private Context context;
	private AppContext appContext;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Integer screenWidth;
	
	public TeacherAdapter(Context context, List<Map<String, Object>> list, Integer screenWidth) {
		this.context = context;
		this.list = list;
		
		// 80 dp is converted to pixels so the margin scales with screen density.
		int tmpWidth = DisplayUtil.dip2px(context, 80.0f);
		// Example: for a width of 1080 px on a screen where 80 dp is 240 px, the side is (1080 -
		// 240) / 3 = 280 px. The Integer argument is unboxed here.
		this.screenWidth = (screenWidth-tmpWidth) / 3;
		System.out.println("screenWidth: " + this.screenWidth);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher, null);
			
			holder = new ViewHolder();  
			holder.avatar = (ImageView) convertView.findViewById(R.id.item_teacher_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.item_teacher_name);
			
			// The cast requires the avatar's parent in item_teacher to be a LinearLayout; any
			// other parent type throws ClassCastException.
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)holder.avatar.getLayoutParams();
			para.height = screenWidth;
			para.width = screenWidth;
			holder.avatar.setLayoutParams(para);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String trueName = ParamUtil.parseString((String) map.get("trueName"));
		String file_path = ParamUtil.parseString((String) map.get("teacherPic"));
		holder.name.setText(trueName);
		// The listener is replaced on every bind, and the teacherId is read from the list at click
		// time using the captured position.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String teacherId = ParamUtil.parseString((String) list.get(currentPosition).get("teacherId"));
				Intent intent = new Intent(context, TeacherDetailActivity.class);
				intent.putExtra("teacherId", teacherId);
				context.startActivity(intent);
			}
		});
		
		System.out.println("filePath: " + file_path);
		// The avatar side length in pixels is the argument passed to getRoundOptions.
		DisplayImageOptions options = AppContext.getRoundOptions(screenWidth);
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + file_path, holder.avatar, options);
		return convertView;
	}
	
	public final class ViewHolder {
		public ImageView avatar;
		public TextView name;
	}
}
