/*
 * Home tab that shows a greeting with the child's age, the school name as title, an image slider
 * and nine navigation buttons. initFragment records the screen width, which lazyLoad and setButton
 * use to size the slider and the buttons. lazyLoad then binds the buttons, starts AsyncAge and
 * fills the slider. onResume re-reads the names each time and reruns AsyncAge when
 * EditPatriarchActivity has raised the update flag, clearing it afterwards.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseFragment;
import android.frame.util.ParamUtil;
import android.frame.view.SlideImageView;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.parent.R;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.ActivityTool;
import com.landenia.parent.vo.TPatriarch;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends BaseFragment implements View.OnClickListener {
	/*****************************************************************************
	 * 控件变量
	 *****************************************************************************/
	private View currentView;
	private Context context;
	private Activity activity;
	
	/*****************************************************************************
	 * 公用变量
	 *****************************************************************************/
	private int screenWidth;
	/**
	 * The greeting name, set by setInitValue and reused by AsyncAge as the prefix of every
	 * greeting it writes.
	 */
	private String currentName= "";
	private TextView weatherView;
	private SlideImageView slideImageView;
	
	public IndexFragment() {
		super(R.layout.fragment_index);
	}

	@Override
	protected void initFragment(View view) {
		currentView = view;
		context = currentView.getContext();
		activity = getActivity();
		
		DisplayMetrics dm = ActivityTool.displayMetrics(activity);
		// Stored before lazyLoad because every size on this screen is derived from the screen
		// width.
		screenWidth = dm.widthPixels;
	}
	
	@SuppressWarnings("deprecation")
	protected void lazyLoad() {
		slideImageView = (SlideImageView) currentView.findViewById(R.id.swtich_image_ui);
		
		setInitValue();
		
		// The slider is as wide as the screen and one third as tall. For example, a width of 1080
		// gives a height of 360.
		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(screenWidth, screenWidth / 3);
		slideImageView.setLayoutParams(pageParams);
		
		bindEvents();
		
		new AsyncAge().execute();
		
		slideImageMethod();
	}
	
	private void setInitValue() {
		weatherView = (TextView) currentView.findViewById(R.id.index_weather_text);
		
		currentName = AppContext.getInstance().queryUserName();
		
		// The plain greeting shows until AsyncAge replaces it with the age; tapping the text runs
		// AsyncAge again.
		weatherView.setText(currentName + " , " + "您好!");
		weatherView.setOnClickListener(this);
		
		String schoolName = AppContext.getInstance().querySchoolName();
		
		TextView titleView = (TextView) currentView.findViewById(R.id.system_text_title);
		
		// An empty school name falls back to the generic title 幼儿园.
		if (schoolName.equals("")) {
			schoolName = "幼儿园";
		}
		
		titleView.setText(schoolName);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so a name changed elsewhere shows on return.
		setInitValue();
		
		// The flag is raised by a successful save in EditPatriarchActivity. Clearing it here makes
		// the reload happen once per save.
		if(AppContext.getInstance().isUpdatePersonInfo()){
			new AsyncAge().execute();
			AppContext.getInstance().setUpdatePersonInfo(false);
		}
	}
	
	
	/**
	 * 滑动图片 
	 */
	private void slideImageMethod() {
		// Marks the lazy load done; the slider gets one fixed image address.
		setOnceLoadComplete();
		
		List<String> imageList = new ArrayList<String>();
		imageList.add("http://203.0.113.10/upload/school/2015-11-13/5645acdc68023.jpg");
		slideImageView.bulider(imageList);
	}
	
	public void onStart() {
		super.onStart();
		
		// slideImageView is only assigned in lazyLoad, so these lifecycle calls may come before it
		// exists and are skipped then.
		if (slideImageView != null) {
			slideImageView.onStart();
		}
		
	}

	public void onStop() {
		super.onStop();
		
		if (slideImageView != null) {
			slideImageView.onStop();
		}
		
	}

	protected void bindEvents() {
		Button nsp = (Button) currentView.findViewById(R.id.navigation_school_profile_btn);
		nsp.setOnClickListener(this);
		setButton(nsp);
		
		Button nsn = (Button) currentView.findViewById(R.id.navigation_school_news_btn);
		nsn.setOnClickListener(this);
		setButton(nsn);
		
		Button nst = (Button) currentView.findViewById(R.id.navigation_school_teacher_btn);
		nst.setOnClickListener(this);
		setButton(nst);
		
		Button ncw = (Button) currentView.findViewById(R.id.navigation_child_works_btn);
		ncw.setOnClickListener(this);
		setButton(ncw);
		
		Button ndm = (Button) currentView.findViewById(R.id.navigation_dean_mailbox_btn);
		ndm.setOnClickListener(this);
		setButton(ndm);
		
		Button ncal = (Button) currentView.findViewById(R.id.navigation_class_album_btn);
		ncal.setOnClickListener(this);
		setButton(ncal);
		
		Button ncn = (Button) currentView.findViewById(R.id.navigation_class_notice_btn);
		ncn.setOnClickListener(this);
		setButton(ncn);
		
		Button nwc = (Button) currentView.findViewById(R.id.navigation_week_course_btn);
		nwc.setOnClickListener(this);
		setButton(nwc);
		
		Button nwr = (Button) currentView.findViewById(R.id.navigation_week_recipes_btn);
		nwr.setOnClickListener(this);
		setButton(nwr);
		
	}

	@SuppressWarnings("deprecation")
	private void setButton(Button button) {
		// 按屏幕宽度计算按钮尺寸和边距，每行三个
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) button.getLayoutParams();
		
		// With margins on all four sides, three buttons in a row use six margins of width, while
		// the formula reserves ten. Example: a width of 1080 gives margin 27 and side (1080 - 270)
		// / 3 = 270, so three buttons plus six margins take 972 pixels.
		int margin = screenWidth / 40;
		int tmp = (screenWidth - margin * 10) / 3;
		
		para.height = tmp;
		para.width = tmp;
		
		para.topMargin = margin;
		
		para.rightMargin = margin;
		para.bottomMargin = margin;
		para.leftMargin = margin;
		
		button.setLayoutParams(para);
	}

	@SuppressWarnings("unused")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.index_weather_text:
			new AsyncAge().execute();
			break;
		case R.id.navigation_school_profile_btn:
			ActivityTool.indent(activity, ProfileActivity.class);
			break;
		case R.id.navigation_school_news_btn:
			ActivityTool.indent(activity, NewsActivity.class);
			break;
		case R.id.navigation_school_teacher_btn:
			ActivityTool.indent(activity, TeacherActivity.class);
			break;
		case R.id.navigation_class_album_btn:
			// A class id of 0 means no class is assigned, so the album cannot open and a toast
			// says so. Otherwise ClassAlbumActivity opens with type class_pic and the album title.
			String classId = AppContext.getInstance().queryClassId();
			System.out.println("classId: "+classId);
			if( !"0".equals(classId)){
				Intent intent = new Intent(context, ClassAlbumActivity.class);
				
				intent.putExtra("type", "class_pic");
				intent.putExtra("name", "班级相册");
				
				context.startActivity(intent);
			}else{
				UIHelper.getInstance().showToast(activity, "未分配班级，不能查看！");
			}
			break;
		case R.id.navigation_class_notice_btn:
			ActivityTool.indent(activity, NoticeActivity.class);
			break;
		case R.id.navigation_child_works_btn:
			// Same check as the class album, but the same activity opens with type opus to show
			// the children's works.
			String _classId = AppContext.getInstance().queryClassId();
			System.out.println("classId: "+_classId);
			if( !"0".equals(_classId)){
				Intent intent = new Intent(context, ClassAlbumActivity.class);
				
				intent.putExtra("type", "opus");
				intent.putExtra("name", "幼儿作品");
				
				context.startActivity(intent);
			}else{
				UIHelper.getInstance().showToast(activity, "未分配班级，不能查看！");
			}
			break;
		case R.id.navigation_week_recipes_btn:
			ActivityTool.indent(activity, RecipesDetailActivity.class);
			break;
		case R.id.navigation_week_course_btn:
			ActivityTool.indent(activity, CourseDetailActivity.class);
			break;
		case R.id.navigation_dean_mailbox_btn:
			ActivityTool.indent(activity, DeanMailboxActivity.class);
			break;
		default:
			break;
		}
	}
	
	class AsyncAge extends AsyncTask<Void, Void, TPatriarch>{
		@Override
		protected void onPreExecute() {
			// Placeholder text while the request runs; onPostExecute always overwrites it.
			weatherView.setText("正在获取幼儿信息");
			super.onPreExecute();
		}
		@Override
		protected TPatriarch doInBackground(Void... params) {
			AppContext app = AppContext.getInstance();
			
			TPatriarch result = app.queryPatriarchChildAge(activity);
			
			return result;
		}
		@Override
		protected void onPostExecute(TPatriarch result) {

			Integer code = ParamUtil.parseInteger(result.getCode()+"", 0);
			
			// On code 200 the age from the result map follows the name; any other code restores
			// the plain greeting.
			if(code == 200){
				
				String age = ParamUtil.parseString((String) result.getMap().get("age"));
				weatherView.setText(currentName + " , " + age);
			}else{
				
				weatherView.setText(currentName + " , " + "您好!");
			}
			super.onPostExecute(result);
		}
	}
}
