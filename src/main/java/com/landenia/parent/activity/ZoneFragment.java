/*
 * Builds the personal-center screen and runs the account actions reached from it. initFragment
 * stores the root view and host activity, fills in the name, round avatar and version label, then
 * registers this fragment as the click listener for every item. onClick dispatches on the view id:
 * it opens other screens, shows a QR-code dialog, starts a sign-in task, checks the version, or
 * logs out or exits. A new avatar enters through setAvatar, which starts a background upload whose
 * result is posted to dataHandler on the UI thread. SignTask and the upload both store their
 * progress dialog in the shared progressDialog field and dismiss it when their result arrives.
 */
package com.landenia.parent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseFragment;
import android.frame.camera.CameraCallBack;
import android.frame.camera.CameraUtil;
import android.frame.http.ActivityManager;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.widget.CustomDialog;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.parent.config.Config;
import com.landenia.parent.http.AppContext;
import com.landenia.parent.tool.ActivityTool;
import com.landenia.parent.tool.BitmapTool;
import com.landenia.parent.tool.CustomProgressDialogTool;
import com.landenia.parent.tool.VersionTool;
import com.landenia.parent.vo.TImage;
import com.landenia.parent.vo.TUser;
import com.landenia.parent.widget.CustomProgressDialog;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

/**
 * 个人中心
 */
public class ZoneFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The view fields below are assigned in initViews and read by bindEvents, so both must run in
	 * that order before any click can arrive.
	 */
	private Button signBtn;// 签到
	private LinearLayout passwordLayout;// 密码
	private LinearLayout infoLayout;// 个人资料
	private ImageView avatarView;// 个人头像
	private TextView nameView;// 姓名
	private LinearLayout rankingLayout;// 活动排行
	private LinearLayout dependentsLayout;// 宝宝『宝宝爱表现』
	private LinearLayout downloadLayout;// 下载
	private LinearLayout helpLayout;// 帮助
	private LinearLayout checkVersionLayout;// 检查版本
	private LinearLayout clearCacheLayout;// 注销
	private LinearLayout logoutLayout;// 退出
	private LinearLayout punshCardLayout;// 打卡
	/**
	 * Assigned just before a sign-in or an avatar upload starts and dismissed when its result is
	 * handled; a second start replaces the reference held here.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * fragment root
	 */
	private View currentView;
	/**
	 * fragment context
	 */
	private Context context;
	private Activity activity;
	/**
	 * Latest avatar image handed to setAvatar; the upload thread reads this field rather than
	 * receiving it as an argument.
	 */
	private Bitmap bitmap;
	/**
	 * Kept as a field so the close button's listener, created inside createDownloadCode, can
	 * dismiss the same dialog it belongs to.
	 */
	private CustomDialog customDialog;

	public ZoneFragment() {
		// The layout resource id is handed to the base class instead of being inflated here.
		super(R.layout.fragment_zone);
	}

	@Override
	protected void initFragment(View rootView) {
		// Every later findViewById goes through this root, so it must be set before initViews
		// runs.
		currentView = rootView;

		context = currentView.getContext();
		activity = getActivity();

		// initViews must come first: bindEvents calls setOnClickListener on the fields it fills,
		// and they would still be null otherwise.
		initViews();
		bindEvents();
	}

	@Override
	protected void lazyLoad() {
		// Nothing is fetched lazily; all content is filled in initViews, so this only marks the
		// one-time load as done.
		setOnceLoadComplete();
	}

	protected void initViews() {
		signBtn = (Button) currentView.findViewById(R.id.zone_sign);
		infoLayout = (LinearLayout) currentView.findViewById(R.id.zone_info);
		passwordLayout = (LinearLayout) currentView.findViewById(R.id.zone_password);
		downloadLayout = (LinearLayout) currentView.findViewById(R.id.zone_download);
		helpLayout = (LinearLayout) currentView.findViewById(R.id.zone_help);
		checkVersionLayout = (LinearLayout) currentView.findViewById(R.id.zone_check_version);
		clearCacheLayout = (LinearLayout) currentView.findViewById(R.id.zone_clear_cache);
		logoutLayout = (LinearLayout) currentView.findViewById(R.id.zone_logout);
		rankingLayout = (LinearLayout) currentView.findViewById(R.id.zone_ranking);
		dependentsLayout = (LinearLayout) currentView.findViewById(R.id.zone_dependents);
		punshCardLayout = (LinearLayout) currentView.findViewById(R.id.zone_punsh_card);

		avatarView = (ImageView) currentView.findViewById(R.id.zone_avatar);

		// 获取应用单例
		AppContext appContext = AppContext.getInstance();
		// 姓名
		nameView = (TextView) currentView.findViewById(R.id.zone_name);
		nameView.setText(appContext.queryUserName());
		// 图像
		DisplayImageOptions options = AppContext.getRoundOptions(60);
		// The avatar URL is a fixed server prefix followed by the relative path from queryPic;
		// round options with 60 are reused unchanged when the upload succeeds.
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + appContext.queryPic(), avatarView, options);

		// 检查更新
		TextView checkVersionView = (TextView) currentView.findViewById(R.id.zone_check_version_text);
		String versionName = Config.getVersionName(context);
		// Only the version name is wrapped in a red font tag. With a version name of "1.2", the
		// label reads 检查升级(1.2), and only 1.2 is red.
		Spanned versionHtml = Html.fromHtml("检查升级(<font color=\"#ff0000\">" + versionName + "</font>)");
		checkVersionView.setText(versionHtml);
	}

	protected void bindEvents() {
		signBtn.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		checkVersionLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		rankingLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		punshCardLayout.setOnClickListener(this);
		dependentsLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each case id matches a view registered in bindEvents; any other id falls through to
		// default and does nothing.
		switch (view.getId()) {
		case R.id.zone_avatar:
			// Asks for one photo. The callback keeps the last path in the returned list and passes
			// it to the crop step, so an empty list sends "" to doCropPhoto.
			CameraUtil.getInstance().doPickPhotoAction(activity, 1, new CameraCallBack() {
				@Override
				public void method(List<String> dataList) {
					String filePath = "";
					for (String data : dataList) {
						filePath = data;
					}
					// 显示裁剪Util
					CameraUtil.doCropPhoto(activity, filePath);
				}
			});
			break;
		case R.id.zone_sign:
			// 签到
			new SignTask(context).execute();
			break;
		case R.id.zone_info:
			// 更新资料
			ActivityTool.indent(activity, EditPatriarchActivity.class);
			break;
		case R.id.zone_password:
			// 更新密码
			ActivityTool.indent(activity, PasswordActivity.class);
			break;
		case R.id.zone_download:
			createDownloadCode("http://a.app.qq.com/o/simple.jsp?pkgname=com.landenia.parent.activity&g_f=991653");
			break;
		case R.id.zone_dependents:
			// 宝宝爱表现
			ActivityTool.indent(activity, DependentsActivity.class);
			break;
		case R.id.zone_punsh_card:
			// 打卡
			ActivityTool.indent(activity, PunchCardActivity.class);
			break;
		case R.id.zone_ranking:
			// 活动榜单
			ActivityTool.indent(activity, RankingActivity.class);
			break;
		case R.id.zone_help:
			// 帮助
			Intent helpIntent = new Intent(context, WebViewActivity.class);
			helpIntent.putExtra("title", "帮助中心");
			helpIntent.putExtra("url", "http://203.0.113.10/mobile/Index/help");
			context.startActivity(helpIntent);
			break;
		case R.id.zone_check_version:
			// 检查版本
			new VersionTool(activity).execute();
			break;
		case R.id.zone_clear_cache:
			// 注销
			UIHelper.getInstance().showDialog(activity, "确定要注销系统吗?", new DialogCallBack() {
				@Override
				public void method(View v) {
					SharePreferenceUtil.getInstance().saveValue(activity, "userName", "");
					SharePreferenceUtil.getInstance().saveValue(activity, "password", "");
					ActivityManager mam = ActivityManager.getInstance();
					mam.finishAllActivity();
					ActivityTool.indent(activity, LoginActivity.class);
				}
			});
			break;
		case R.id.zone_logout:
			// 退出
			ActivityManager mam = ActivityManager.getInstance();
			mam.finishAllActivity();

			break;
		default:
			break;
		}
	}

	public void setAvatar(Drawable drawable) {
		// The cast requires a BitmapDrawable; any other Drawable subclass throws
		// ClassCastException before the upload starts.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		bitmap = bd.getBitmap();
		uploadData();
	}

	public void uploadData() {
		// The dialog is built on the calling thread before the worker starts. The worker hands its
		// TImage result to dataHandler as a message with what 0, and the handler dismisses the
		// dialog.
		progressDialog = CustomProgressDialogTool.getInstance().builder(activity, "");
		new Thread() {

			public void run() {
				// 更新头像
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadUserAvatar(activity, bitmap);
				dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
			}
		}.start();
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground calls sign with the outer
	 * activity (not this task's context), and onPostExecute reports the result and dismisses the
	 * dialog.
	 */
	class SignTask extends AsyncTask<Void, Void, TUser> {

		private Context context;

		public SignTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected TUser doInBackground(Void... params) {
			// 获取应用单例
			AppContext appContext = AppContext.getInstance();
			TUser user = appContext.sign(activity);
			return user;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
		}

		@Override
		protected void onPostExecute(TUser user) {
			// The code is concatenated into a string so ParamUtil can parse it, with 0 passed as
			// the fallback; only exactly 200 counts as success.
			Integer code = ParamUtil.parseInteger("" + user.getCode(), 0);
			if (code.equals(200)) {
				UIHelper.getInstance().showToast(context, "签到成功");
			} else {
				// Any other code shows the server's message text instead of a fixed string.
				UIHelper.getInstance().showToast(context, user.getMsg());
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * Created during field initialization, so the no-argument Handler binds to the Looper of the
	 * thread constructing the fragment, and handleMessage runs there rather than on the upload
	 * thread.
	 */
	private Handler dataHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Only what 0, the value posted by uploadData, is handled; any other message is
			// ignored.
			if (msg.what == 0) {
				progressDialog.dismiss();
				TImage image = (TImage) msg.obj;

				Integer code = ParamUtil.parseInteger("" + image.getCode(), 0);
				String msgErr = ParamUtil.parseString("" + image.getMsg());
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "上传成功");

					List<Map<String, Object>> data = image.getData();
					// Takes filePath from the first entry of the response data, so a success
					// response must carry at least one entry.
					String filePath = ParamUtil.parseString((String) data.get(0).get("filePath"));
					// 更新用户信息中的图像
					AppContext appContext = AppContext.getInstance();
					// The new path is written under "patriarchPic" in the user map, and the map is
					// stored back into the app singleton.
					Map<String, Object> userMap = appContext.getUserMap();
					userMap.put("patriarchPic", filePath);
					appContext.setUserMap(userMap);
					// 更新图像
					DisplayImageOptions options = AppContext.getRoundOptions(60);
					// Reloads the avatar from the new path using the same prefix and options as
					// initViews.
					AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, avatarView, options);
				} else {
					UIHelper.getInstance().showToast(activity, msgErr);
				}
			}
		}
	};

	/**
	 * 二维码
	 */
	public void createDownloadCode(String downloadUrl) {
		try {
			int width = 600;
			Bitmap bitmap = BitmapTool.createQRCode(downloadUrl, width);
			if (bitmap != null) {

				// The image and close button are looked up through the dialog's window because
				// they belong to the dialog layout, not to this fragment's root view.
				customDialog = UIHelper.getInstance().showDialog(context, R.layout.activity_download_code);
				Window window = customDialog.getCurrentWindow();
				ImageView imageView = (ImageView) window.findViewById(R.id.download_code_image);
				Button closeBtn = (Button) window.findViewById(R.id.download_close_btn_close);
				imageView.setImageBitmap(bitmap);

				closeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}
}
