/*
 * A dialog that shows a list of images in a swipeable pager, with a title giving the position such
 * as "3/7". The three-argument constructor stores the image list, the starting index and the
 * context as an Activity. onCreate inflates the layout, finds the title and pager, and calls
 * switchImageMethod, which attaches the adapter, the page listener and the starting page. After
 * that the page listener keeps the title in step with each swipe, and the back icon dismisses the
 * dialog.
 */
package com.landenia.parent.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.frame.view.ViewPagerView;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.parent.activity.R;
import com.landenia.parent.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: GalleryDialog
 * @Description: 图片详情框
 */
public class GalleryDialog extends AlertDialog {
	
	/**
	 * Set only by the three-argument constructor; onCreate and switchImageMethod both read it.
	 */
	private Activity activity = null;
	
	/** 数据变量 */
	// 图片列表
	private List<String> imageList = new ArrayList<String>();
	// 当前位置
	private int currentItem = 0;
	
	/** 控件变量 */
	// 视图
	private Window window = null;
	// 标题
	private TextView systemTitle = null;
	// 图片滑动
	private ViewPagerView imageViewPager = null;
	private GalleryAdapter imageAdapter;
	
	public GalleryDialog(Context context, int theme) {
		super(context, theme);
	}

	public GalleryDialog(Context context) {
		super(context);
	}
	
	public GalleryDialog(Context context, List<String> list, Integer _currentItem) {
		super(context);
		imageList = list;
		currentItem = _currentItem;
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_gallery, null);
		// Clearing these flags lets the dialog window take focus and keyboard input, while the
		// soft input mode keeps the keyboard hidden when the dialog opens.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);			
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		// Spans the full screen width, with height sized to content and centred.
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.alert_dialog_gallery);
		
		/** 控件初始化 */
		setContentView(R.layout.alert_dialog_gallery);
		// 标题
		systemTitle = (TextView) window.findViewById(R.id.system_text_title);
		// 图片滑动
		imageViewPager = (ViewPagerView) window.findViewById(R.id.gallery_image_page);
		// Has to follow the view lookups, because it uses imageViewPager and systemTitle.
		switchImageMethod();
		
		// 返回按钮事件
		ImageView navigationBack = (ImageView) window.findViewById(R.id.system_btn_back);
		navigationBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * @Title: switchImageMethod
	 * @Description: 切换大图方法
	 */
	private void switchImageMethod(){
		// 切换内容
		imageAdapter = new GalleryAdapter(activity, imageList);
		imageViewPager.setAdapter(imageAdapter);
		// 切换监听
		imageViewPager.setOnPageChangeListener(new SwtichImageChangeListener());
		// 切换到默认项
		imageViewPager.setCurrentItem(currentItem);
		// The title is one-based: a starting index of 0 with 5 images reads "1/5".
		systemTitle.setText(""+(currentItem+1)+"/"+imageList.size());
	}
	
	/**
	 * 滑动页面动作
	 */
	private class SwtichImageChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// position is zero-based, so position 2 of 5 images shows "3/5".
			systemTitle.setText(""+(position+1)+"/"+imageList.size());
		}
		
	}
}
