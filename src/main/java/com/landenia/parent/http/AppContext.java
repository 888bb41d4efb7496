/*
 * Sets up app-wide services when the process starts and gives the rest of the app one place to
 * call the server from. onCreate configures FrameConfig and then the Universal Image Loader
 * singleton, and it stores this object in a static field so getInstance can reach it. A mutable
 * userMap holds the session values; the query helpers read the token and ids from it. Most
 * remaining methods wrap one static call on a value-object class in the same way: they build an
 * empty default object, check the network, read the token, call the server, and pass the
 * response's login flag to isLogin.
 */
package com.landenia.parent.http;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.frame.config.FrameConfig;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.graphics.Bitmap;

import com.landenia.parent.activity.LoginActivity;
import com.landenia.parent.activity.R;
import com.landenia.parent.tool.ActivityTool;
import com.landenia.parent.vo.TChildWorks;
import com.landenia.parent.vo.TClass;
import com.landenia.parent.vo.TCommunication;
import com.landenia.parent.vo.TCourse;
import com.landenia.parent.vo.TDependents;
import com.landenia.parent.vo.TImage;
import com.landenia.parent.vo.TMailBox;
import com.landenia.parent.vo.TNews;
import com.landenia.parent.vo.TNotice;
import com.landenia.parent.vo.TPatriarch;
import com.landenia.parent.vo.TPunchCard;
import com.landenia.parent.vo.TRecipes;
import com.landenia.parent.vo.TSchool;
import com.landenia.parent.vo.TTalk;
import com.landenia.parent.vo.TTeacher;
import com.landenia.parent.vo.TUser;
import com.landenia.parent.vo.TVersion;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application subclass, so Android creates one instance per process and calls onCreate before any
 * activity. Fields here are plain in-memory state and are lost when the process ends.
 */
public class AppContext extends Application {
	/**
	 * Kept only through its getter and setter in this class; nothing here reads it.
	 */
	private String chatDetailId;
	private String chatDetailType;
	/**
	 * Refers to the same library singleton that initImageLoader configures, because both come from
	 * ImageLoader.getInstance().
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance(); // 图片管理
	/**
	 * Overwritten by every get*Options call. It holds only the most recently built options, and
	 * each call returns a new object rather than reusing this one.
	 */
	private static DisplayImageOptions options = null; // 图片显示设置
	/**
	 * Starts at 0 and changes only through setUnReadMessageTotal; no method here computes it.
	 */
	private int unReadMessageTotal = 0;
	private boolean isUpdatePersonInfo = false;
	/**
	 * Null until onCreate assigns it, so getInstance returns null if called before the Application
	 * has been created.
	 */
	private static AppContext instance;
	/**
	 * Starts as an empty map. The query* helpers cast each value they read to String, so storing a
	 * non-String under one of their keys makes that helper throw ClassCastException.
	 */
	private Map<String, Object> userMap = new HashMap<String, Object>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The theme colour is an ARGB int with full alpha. The dialog animation comes from an app
		// style resource.
		FrameConfig.getInstance().initialize(this)// 框架初始化
				.setHandleException()// 开启捕获异常/闪退
				.setThemeColor(0xFF25B871)// 设置主题颜色
				.setDialogAnimation(R.style.customer_dialog_style);// 动画
		// Assigned after the framework initialisation, so code run during FrameConfig setup cannot
		// get this object through getInstance yet.
		instance = this;

		// Passes the application context, so the image loader's configuration is tied to the
		// process rather than to any single activity.
		initImageLoader(getApplicationContext());
	}
	
	public int getUnReadMessageTotal() {
		return unReadMessageTotal;
	}
	
	public void setUnReadMessageTotal(int unReadMessageTotal) {
		this.unReadMessageTotal = unReadMessageTotal;
	}
	
	public boolean isUpdatePersonInfo() {
		return isUpdatePersonInfo;
	}

	public void setUpdatePersonInfo(boolean isUpdatePersonInfo) {
		this.isUpdatePersonInfo = isUpdatePersonInfo;
	}

	public String getChatDetailId() {
		return chatDetailId;
	}

	public void setChatDetailId(String chatDetailId) {
		this.chatDetailId = chatDetailId;
	}

	public String getChatDetailType() {
		return chatDetailType;
	}

	public void setChatDetailType(String chatDetailType) {
		this.chatDetailType = chatDetailType;
	}

	/**
	 * Static access point for callers without a Context. It returns the object stored in onCreate.
	 */
	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * Returns the live map, not a copy, so changes made by callers show up in every query* helper.
	 */
	public Map<String, Object> getUserMap() {
		return userMap;
	}

	/**
	 * Replaces the reference outright, so later token and id lookups read the new map and entries
	 * from the old map are no longer visible.
	 */
	public void setUserMap(Map<String, Object> userMap) {
		this.userMap = userMap;
	}

	/**
	 * Configures the global image loader. Threads run at Thread.NORM_PRIORITY - 2, that is 5 - 2 =
	 * 3. Only one decoded size per image is kept in memory. The disc cache is capped at 50 * 1024
	 * * 1024 = 52,428,800 bytes, with files named by MD5 of the image URI. Tasks run LIFO, so the
	 * most recently requested image loads first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();
		// Initialises the library-wide singleton, the same object exposed as the static
		// imageLoader field. It needs to run before images are displayed with it.
		ImageLoader.getInstance().init(config);
	}

	// 公共图片下载显示设置
	public static DisplayImageOptions getOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.icon_image_failure)
				.showImageOnLoading(R.drawable.icon_image_loading)
				.showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	
	// 公共图片下载显示设置
	public static DisplayImageOptions getRoundOptions(int round) {
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.icon_image_failure)
				.showImageOnLoading(R.drawable.icon_image_loading)
				.showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(round))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	
	/**
	 * Minimal options with no loading placeholder and no rounding. Images keep both caches, EXIF
	 * handling and RGB_565 decoding.
	 */
	public static DisplayImageOptions getNormalOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(null)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	
	/**
	 * Like getNormalOptions but shows the loading drawable while the image is fetched.
	 */
	public static DisplayImageOptions getLoadingOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_image_loading)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	
	/**
	 * Adds IN_SAMPLE_POWER_OF_2 scaling, which decodes at a reduced size using a power-of-two
	 * sample factor; an image four times larger than its target view in each dimension can be
	 * decoded at one quarter of its width and height. Corners are rounded with a fixed 5 px
	 * radius.
	 */
	public static DisplayImageOptions getOptions(int imageOnFial) {
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(imageOnFial)
				.showImageOnLoading(R.drawable.icon_image_loading)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * 清除缓存
	 */
	public static void clearCache(ImageLoader imageLoader) {
		imageLoader.clearMemoryCache(); // 删除Memory缓存
		imageLoader.clearDiscCache(); // 删除SD卡缓存
	}

	/**
	 * 检查网络状态
	 * 
	 * @param activity
	 */
	public boolean isNetworkConnected(final Activity activity) {
		boolean isNet = FrameConfig.getInstance().isNetworkConnected();
		if (!isNet) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIHelper.getInstance().showToast(activity, "网络出现异常,请重新设置！");
				}
			});
		}
		return isNet;
	}
	
	/**
	 * Reads the session token from userMap on every call, so a token replaced through setUserMap
	 * is used by the next request.
	 */
	public String queryToken() {
		String token = ParamUtil.parseString((String)userMap.get("token"));
		return token;
	}
	
	/**
	 * Reads the school id from userMap and prints it to standard output each time; queryProfile,
	 * addClass, addTeacher, queryNewsList and addNews rely on it.
	 */
	public String querySchoolId() {
		String schoolId = ParamUtil.parseString((String)userMap.get("schoolId"));
		System.out.println("schoolId:"+schoolId);
		return schoolId;
	}
	
	/**
	 * Same lookup pattern as querySchoolId, for the school name key.
	 */
	public String querySchoolName() {
		String schoolName = ParamUtil.parseString((String)userMap.get("schoolName"));
		System.out.println("schoolName:"+schoolName);
		return schoolName;
	}
	
	/**
	 * The id returned here is read from the patriarchId key, not an id key.
	 */
	public String queryId() {
		String patriarchId = ParamUtil.parseString((String)userMap.get("patriarchId"));
		System.out.println("patriarchId:"+patriarchId);
		return patriarchId;
	}
	
	/**
	 * Returns the value stored under trueName, not under a user name key.
	 */
	public String queryUserName() {
		String trueName = ParamUtil.parseString((String)userMap.get("trueName"));
		System.out.println("trueName:"+trueName);
		return trueName;
	}
	
	public String queryClassId() {
		String classId = ParamUtil.parseString((String)userMap.get("classId"));
		System.out.println("classId:"+classId);
		return classId;
	}
	
	/**
	 * Reads the patriarch picture value from userMap and prints it, like the other query* helpers.
	 */
	public String queryPic() {
		String patriarchPic = ParamUtil.parseString((String)userMap.get("patriarchPic"));
		System.out.println("patriarchPic:"+patriarchPic);
		return patriarchPic;
	}
	
	/**
	 * Only a parsed value equal to the string "0" sends the user to LoginActivity; "1", an empty
	 * string or anything else does nothing. Every authenticated wrapper calls this with its
	 * response's login field after the server call returns.
	 */
	public void isLogin(Activity activity, String login) {
		if("0".equals(ParamUtil.parseString(login))) {
			ActivityTool.indent(activity, LoginActivity.class);
		}
	}
	
	/*************************************************START 检查更新 **********************************************************************************************/
	public TVersion queryVersion(Activity activity) {
		TVersion version = new TVersion();
		if (isNetworkConnected(activity)) {
			version = TVersion.queryVersion();
		}
		return version;
	}
	/*************************************************END 检查更新 **********************************************************************************************/
	/*************************************************START 登录功能 **********************************************************************************************/
	public TUser checkLogin(Activity activity, String userName, String password) {
		TUser user = new TUser();
		if (isNetworkConnected(activity)) {
			user = TUser.checkPatriarchLogin(userName, password);
		}
		return user;
	}
	
	/*************************************************END 登录功能 **********************************************************************************************/
	
	public TClass queryClassList(Activity activity, Integer page) {
		TClass tClass = new TClass();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			tClass = TClass.queryClassList(token, page);
			isLogin(activity, tClass.getLogin());
		}
		return tClass;
	}
	
	/**
	 * Sends both the token and the stored school id, so both must be in userMap before this call.
	 */
	public TSchool queryProfile(Activity activity) {
		TSchool school = new TSchool();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			String schoolId = querySchoolId();
			school = TSchool.queryProfile(token, schoolId);
			isLogin(activity, school.getLogin());
		}
		return school;
	}
	
	/**
	 * Same pattern as queryClassList for the notice list. The page number is forwarded unchanged.
	 */
	public TNotice queryNoticeList(Activity activity, Integer page) {
		TNotice notice = new TNotice();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			notice = TNotice.queryNoticeList(token, page);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Paged teacher list fetched with the current token. A login flag of "0" in the response
	 * redirects to login.
	 */
	public TTeacher queryTeacherList(Activity activity, Integer page) {
		TTeacher teacher = new TTeacher();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			teacher = TTeacher.queryTeacherList(token, page);
			isLogin(activity, teacher.getLogin());
		}
		return teacher;
	}
	
	/**
	 * Fetches one teacher by id. The id string is passed through without checks.
	 */
	public TTeacher queryTeacher(Activity activity, String id) {
		TTeacher teacher = new TTeacher();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			teacher = TTeacher.queryTeacher(token, id);
			isLogin(activity, teacher.getLogin());
		}
		return teacher;
	}
	
	/**
	 * The wrapper takes name, managerId, description and images, but the static call expects the
	 * school id between name and managerId. Keep that argument order if either signature changes.
	 */
	public TClass addClass(Activity activity, String name, String managerId,
			String description, String images) {
		TClass tClass = new TClass();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			String schoolId = querySchoolId();
			tClass = TClass.addClass(token, name, schoolId, managerId, description, images);
			isLogin(activity, tClass.getLogin());
		}
		return tClass;
	}
	
	/**
	 * The school id from userMap is inserted between email and phone in the call to
	 * TTeacher.addTeacher. All other values pass through in the order received.
	 */
	public TTeacher addTeacher(Activity activity, String name, String password, String email, String phone, String nickName, String trueName, String birthdayMonth, String birthdayDay, String images) {
		TTeacher teacher = new TTeacher();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			String schoolId = querySchoolId();
			teacher = TTeacher.addTeacher(token, name, password, email, schoolId, phone, nickName, trueName, birthdayMonth, birthdayDay, images);
			isLogin(activity, teacher.getLogin());
		}
		return teacher;
	}
	
	/**
	 * All three password strings are forwarded unchanged; no comparison of the new and confirm
	 * values is made here.
	 */
	public TTeacher passwordTeacher(Activity activity, String oriPassword, String newPassword, String confirmPassword) {
		TTeacher teacher = new TTeacher();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			teacher = TTeacher.passwordTeacher(token, oriPassword, newPassword, confirmPassword);
			isLogin(activity, teacher.getLogin());
		}
		return teacher;
	}
	
	/**
	 * Same forwarding as passwordTeacher, but through TPatriarch for the signed-in patriarch.
	 */
	public TPatriarch passwordPatriarch(Activity activity, String oriPassword, String newPassword, String confirmPassword) {
		TPatriarch patriarch = new TPatriarch();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			patriarch = TPatriarch.passwordPatriarch(token, oriPassword, newPassword, confirmPassword);
			isLogin(activity, patriarch.getLogin());
		}
		return patriarch;
	}
	
	/**
	 * Uses only the school id and page, with no token, and it is the one list query here that
	 * skips the isLogin check.
	 */
	public TNews queryNewsList(Activity activity, Integer page) {
		TNews news = new TNews();
		if (isNetworkConnected(activity)) {
			String schoolId = querySchoolId();
			news = TNews.queryNewsList(schoolId,page);
		}
		return news;
	}
	
	/**
	 * Uploads one file with the token. Image uploads differ only in which TImage method they call
	 * and whether they take a File, a list of files or a Bitmap.
	 */
	public TImage uploadTeacherImage(Activity activity, File file) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.uploadTeacherImage(token, file);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Takes no page or id, only the token, and returns whatever TRecipes.queryLastRecipes yields.
	 */
	public TRecipes queryLastRecipes(Activity activity) {
		TRecipes recipes = new TRecipes();
		if(isNetworkConnected(activity)) {
			String token = queryToken();
			recipes = TRecipes.queryLastRecipes(token);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * Same upload pattern as uploadTeacherImage, routed to the news image call.
	 */
	public TImage uploadNewsImage(Activity activity, File file) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.uploadNewsImage(token, file);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Takes a list of files and passes the whole list to a single upload call instead of one call
	 * per file.
	 */
	public TImage uploadCommunicationImage(Activity activity, List<File> fileList) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.uploadCommunicationImage(token, fileList);
			isLogin(activity, image.getLogin());
		}
		return image;
	}

	/**
	 * Single-file upload for class images; offline returns an empty TImage.
	 */
	public TImage uploadClassImage(Activity activity, File file) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.uploadClassImage(token, file);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Single-file upload for recipe images with the usual login check.
	 */
	public TImage uploadRecipesImage(Activity activity, File file) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.uploadRecipesImage(token, file);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Single-file upload for notice images with the usual login check.
	 */
	public TImage uploadNoticeImage(Activity activity, File file) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.uploadNoticeImage(token, file);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Single-file upload for course images with the usual login check.
	 */
	public TImage uploadCourseImage(Activity activity, File file) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.uploadCourseImage(token, file);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	
	/**
	 * Passes a Bitmap rather than a File; how it is encoded is left to TImage.uploadUserAvatar.
	 */
	public TImage uploadUserAvatar(Activity activity, Bitmap bitmap) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.uploadUserAvatar(token, bitmap);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Bitmap upload like uploadUserAvatar, sent to the dependents avatar call.
	 */
	public TImage uploadDependentsAvatar(Activity activity, Bitmap bitmap) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.uploadDependentsAvatar(token, bitmap);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Adds the stored school id to the request, unlike editNews, which identifies the item by its
	 * id instead.
	 */
	public TNews addNews(Activity activity, String title, String content, String images) {
		TNews news = new TNews();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			String schoolId = querySchoolId();
			news = TNews.addNews(token, schoolId, title, content, images);
			isLogin(activity, news.getLogin());
		}
		return news;
	}

	/**
	 * Forwards the item id, title, content and images string unchanged with the token.
	 */
	public TNews editNews(Activity activity, String id, String title, String content, String images) {
		TNews news = new TNews();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			news = TNews.editNews(token, id, title, content, images);
			isLogin(activity, news.getLogin());
		}
		return news;
	}
	
	/**
	 * Authenticated single-item fetch, unlike queryNewsList, which sends no token.
	 */
	public TNews queryNews(Activity activity,String id) {
		TNews news = new TNews();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			news = TNews.queryNews(token,id);
			isLogin(activity, news.getLogin());
		}
		return news;
	}
	
	/**
	 * Fetches one notice by id; offline returns an empty TNotice.
	 */
	public TNotice queryNotice(Activity activity, String id) {
		TNotice notice = new TNotice();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			notice = TNotice.queryNotice(token,id);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * This overload takes an id; the overload further down without one calls TClass.queryClass
	 * with the token only.
	 */
	public TClass queryClass(Activity activity, String id) {
		TClass tClass = new TClass();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			tClass = TClass.queryClass(token, id);
			isLogin(activity, tClass.getLogin());
		}
		return tClass;
	}
	
	/**
	 * Paged recipe list using the standard token and login check pattern.
	 */
	public TRecipes queryRecipesList(Activity activity, Integer page) {
		TRecipes recipes = new TRecipes();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			recipes = TRecipes.queryRecipesList(token, page);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * Single recipe by id with the standard token and login check.
	 */
	public TRecipes queryRecipes(Activity activity, String id) {
		TRecipes recipes = new TRecipes();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			recipes = TRecipes.queryRecipes(token, id);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * The type string is forwarded before the page and chooses which list the server returns; it
	 * is not checked here.
	 */
	public TCommunication queryCommunicationList(Activity activity, String type, Integer page) {
		TCommunication communication = new TCommunication();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			communication = TCommunication.queryCommunicationList(token, type, page);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Posts content and an images string together under the given type.
	 */
	public TCommunication addCommunication(Activity activity, String type, String content, String images) {
		TCommunication communication = new TCommunication();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			communication = TCommunication.addCommunication(token, type, content, images);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Like and unlike are separate server calls; both take only the token and the circle id.
	 */
	public TCommunication okPraise(Activity activity, String circleId) {
		TCommunication communication = new TCommunication();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			communication = TCommunication.okPraise(token, circleId);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Delegates to TCommunication.canclePraise, spelled as it is there.
	 */
	public TCommunication cancelPraise(Activity activity, String circleId) {
		TCommunication communication = new TCommunication();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			communication = TCommunication.canclePraise(token, circleId);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Forwards the circle id, the content and the joinId and joinType pair in that order.
	 */
	public TCommunication addCommunicationEval(Activity activity, String circleId, String content, String joinId, String joinType) {
		TCommunication communication = new TCommunication();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			communication = TCommunication.addCommunicationEval(token, circleId, content, joinId, joinType);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Adds a recipe; unlike addNews, it sends no school id.
	 */
	public TRecipes addRecipes(Activity activity, String title, String content, String images) {
		TRecipes recipes = new TRecipes();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			recipes = TRecipes.addRecipes(token, title, content, images);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * Edits the recipe identified by id; all fields pass through unchanged.
	 */
	public TRecipes editRecipes(Activity activity, String id, String title, String content, String images) {
		TRecipes recipes = new TRecipes();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			recipes = TRecipes.editRecipes(token, id, title, content, images);
			isLogin(activity, recipes.getLogin());
		}
		return recipes;
	}
	
	/**
	 * Adds a notice with title, content and images; no school id is sent.
	 */
	public TNotice addNotice(Activity activity, String title, String content, String images) {
		TNotice notice = new TNotice();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			notice = TNotice.addNotice(token, title, content, images);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * Edits the notice identified by id with the given fields.
	 */
	public TNotice editNotice(Activity activity, String id, String title, String content, String images) {
		TNotice notice = new TNotice();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			notice = TNotice.editNotice(token, id, title, content, images);
			isLogin(activity, notice.getLogin());
		}
		return notice;
	}
	
	/**
	 * isRemsg and hidden are forwarded as strings, exactly as received, between the id and the
	 * title.
	 */
	public TMailBox addMailBox(Activity activity, String id, String isRemsg, String hidden, String title, String content) {
		TMailBox mailBox = new TMailBox();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			mailBox = TMailBox.addMailBox(token, id, isRemsg, hidden, title, content);
			isLogin(activity, mailBox.getLogin());
		}
		return mailBox;
	}
	
	/**
	 * Start and end times are passed as raw strings; no parsing or ordering check happens here.
	 */
	public TCourse addCourse(Activity activity, String title, String content, String startTime, String endTime, String images) {
		TCourse course = new TCourse();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			course = TCourse.addCourse(token, title, content, startTime, endTime, images);
			isLogin(activity, course.getLogin());
		}
		return course;
	}
	
	/**
	 * Same as addCourse with the course id placed first.
	 */
	public TCourse editCourse(Activity activity, String id, String title, String content, String startTime, String endTime, String images) {
		TCourse course = new TCourse();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			course = TCourse.editCourse(token, id, title, content, startTime, endTime, images);
			isLogin(activity, course.getLogin());
		}
		return course;
	}
	
	/**
	 * Paged course list with the standard token and login check.
	 */
	public TCourse queryCourseList(Activity activity, Integer page) {
		TCourse course = new TCourse();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			course = TCourse.queryCourseList(token, page);
			isLogin(activity, course.getLogin());
		}
		return course;
	}
	
	/**
	 * Fetches one course by id.
	 */
	public TCourse queryCourse(Activity activity, String id) {
		TCourse course = new TCourse();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			course = TCourse.queryCourse(token, id);
			isLogin(activity, course.getLogin());
		}
		return course;
	}
	
	/**
	 * Needs only the token; no paging is applied here.
	 */
	public TCommunication queryUnreadCommunicationList(Activity activity) {
		TCommunication communication = new TCommunication();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			communication = TCommunication.queryUnreadCommunicationList(token);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Returns a TCommunication; the total's field is set by
	 * TCommunication.queryUnreadCommunicationTotal, and setUnReadMessageTotal is not called here.
	 */
	public TCommunication queryUnreadCommunicationTotal(Activity activity) {
		TCommunication communication = new TCommunication();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			communication = TCommunication.queryUnreadCommunicationTotal(token);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Paged list of child works using the token.
	 */
	public TChildWorks queryChildWorksList(Activity activity, Integer page) {
		TChildWorks work = new TChildWorks();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			work = TChildWorks.queryChildWorksList(token, page);
			isLogin(activity, work.getLogin());
		}
		return work;
	}
	
	/**
	 * Single child work by id.
	 */
	public TChildWorks queryChildWorks(Activity activity, String id) {
		TChildWorks work = new TChildWorks();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			work = TChildWorks.queryChildWorks(token, id);
			isLogin(activity, work.getLogin());
		}
		return work;
	}
	
	/**
	 * Single communication entry by id.
	 */
	public TCommunication queryCommunication(Activity activity, String id) {
		TCommunication communication = new TCommunication();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			communication = TCommunication.queryCommunication(token, id);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Course image removal needs both the course id and the image id, in that order.
	 */
	public TImage removeCourseImage(Activity activity, String courseId, String imageId) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.removeCourseImage(token, courseId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}

	/**
	 * Takes only the image id, unlike the other remove*Image wrappers, which also take a parent
	 * id.
	 */
	public TImage removeDependentsImage(Activity activity, String imageId) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.removeDependentsImage(token, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Removes a news image, giving the news id first and then the image id.
	 */
	public TImage removeNewsImage(Activity activity, String newsId, String imageId) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.removeNewsImage(token, newsId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Removes a notice image, giving the notice id first and then the image id.
	 */
	public TImage removeNoticeImage(Activity activity, String noticeId, String imageId) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.removeNoticeImage(token, noticeId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Removes a recipe image, giving the recipe id first and then the image id.
	 */
	public TImage removeRecipesImage(Activity activity, String recipesId, String imageId) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.removeRecipesImage(token, recipesId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Removes a class image, giving the class id first and then the image id.
	 */
	public TImage removeClassImage(Activity activity, String classId, String imageId) {
		TImage image = new TImage();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			image = TImage.removeClassImage(token, classId, imageId);
			isLogin(activity, image.getLogin());
		}
		return image;
	}
	
	/**
	 * Forwards id, managerId, name, description and images in the wrapper's own order, which
	 * differs from addClass's parameter order.
	 */
	public TClass editClass(Activity activity, String id, String managerId, String name, String description, String images) {
		TClass tClass = new TClass();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			tClass = TClass.editClass(token, id, managerId, name, description, images);
			isLogin(activity, tClass.getLogin());
		}
		return tClass;
	}
	
	/**
	 * Token-only query returning whatever TCourse.queryLastCourse yields.
	 */
	public TCourse queryLastCourse(Activity activity) {
		TCourse course = new TCourse();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			course = TCourse.queryLastCourse(token);
			isLogin(activity, course.getLogin());
		}
		return course;
	}
	
	/**
	 * Token-only overload of queryClass; the server call takes no id.
	 */
	public TClass queryClass(Activity activity) {
		TClass tClass = new TClass();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			tClass = TClass.queryClass(token);
			isLogin(activity, tClass.getLogin());
		}
		return tClass;
	}
	
	/**
	 * Sends birthday month, day and a full birthday as three separate strings; none are derived
	 * from the others here.
	 */
	public TPatriarch editPatriarch(Activity activity, String mail, String phone, String trueName, String birthdayM, String birthdayD, String birthday, String description) {
		TPatriarch patriarch = new TPatriarch();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			patriarch = TPatriarch.editPatriarch(token, mail, phone, trueName, birthdayM, birthdayD, birthday, description);
			isLogin(activity, patriarch.getLogin());
		}
		return patriarch;
	}
	
	/**
	 * Deletes a communication entry by id.
	 */
	public TCommunication removeCommunication(Activity activity, String id) {
		TCommunication communication = new TCommunication();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			communication = TCommunication.removeCommunication(token, id);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Deletes an evaluation by its own id, with no circle id.
	 */
	public TCommunication removeCommunicationEval(Activity activity, String id) {
		TCommunication communication = new TCommunication();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			communication = TCommunication.removeCommunicationEval(token, id);
			isLogin(activity, communication.getLogin());
		}
		return communication;
	}
	
	/**
	 * Paged mailbox list using the token.
	 */
	public TMailBox queryMailBoxList(Activity activity, Integer page) {
		TMailBox mailBox = new TMailBox();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			mailBox = TMailBox.queryMailBoxList(token, page);
			isLogin(activity, mailBox.getLogin());
		}
		return mailBox;
	}

	/**
	 * Single mailbox entry by id.
	 */
	public TMailBox queryMailBox(Activity activity, String id) {
		TMailBox mailBox = new TMailBox();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			mailBox = TMailBox.queryMailBox(token, id);
			isLogin(activity, mailBox.getLogin());
		}
		return mailBox;
	}
	
	/**
	 * Token-only list of talks with the usual login check.
	 */
	public TTalk queryTalkList(Activity activity) {
		TTalk tTalk = new TTalk();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			tTalk = TTalk.queryTalkList(token);
			isLogin(activity, tTalk.getLogin());
		}
		return tTalk;
	}
	
	/**
	 * Forwards id, type and page, in that order, after the token.
	 */
	public TTalk queryTalkDetailList(Activity activity, String id, String type, Integer page) {
		TTalk tTalk = new TTalk();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			tTalk = TTalk.queryTalkDetailList(token, id, type, page);
			isLogin(activity, tTalk.getLogin());
		}
		return tTalk;
	}
	
	/**
	 * Token-only unread talk list; like queryUnreadCommunicationList, it does not touch the stored
	 * unread total.
	 */
	public TTalk queryUnreadTalkList(Activity activity) {
		TTalk tTalk = new TTalk();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			tTalk = TTalk.queryUnreadTalkList(token);
			isLogin(activity, tTalk.getLogin());
		}
		return tTalk;
	}
	
	/**
	 * Sends the message with the target id and type; the response may redirect to login like the
	 * others.
	 */
	public TTalk addTalk(Activity activity, String id, String type, String message) {
		TTalk tTalk = new TTalk();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			tTalk = TTalk.addTalk(token, id, type, message);
			isLogin(activity, tTalk.getLogin());
		}
		return tTalk;
	}
	
	/**
	 * Unlike checkLogin, this TUser call sends the token and runs the isLogin check on its
	 * response.
	 */
	public TUser sign(Activity activity) {
		TUser user = new TUser();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			user = TUser.sign(token);
			isLogin(activity, user.getLogin());
		}
		return user;
	}
	
	
	/**
	 * Token-only ranking query returning a TPatriarch.
	 */
	public TPatriarch queryPatriarchRanking(Activity activity) {
		TPatriarch patriarch = new TPatriarch();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			patriarch = TPatriarch.queryPatriarchRanking(token);
			isLogin(activity, patriarch.getLogin());
		}
		return patriarch;
	}
	
	/**
	 * Token-only query through TPatriarch.queryPatriarchChildAge.
	 */
	public TPatriarch queryPatriarchChildAge(Activity activity) {
		TPatriarch patriarch = new TPatriarch();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			patriarch = TPatriarch.queryPatriarchChildAge(token);
			isLogin(activity, patriarch.getLogin());
		}
		return patriarch;
	}
	
	/**
	 * Paged punch-card records with the standard token and login check.
	 */
	public TPunchCard queryPunchCardList(Activity activity, Integer page) {
		TPunchCard punchCard = new TPunchCard();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			punchCard = TPunchCard.queryPunchCardList(token, page);
			isLogin(activity, punchCard.getLogin());
		}
		return punchCard;
	}
	
	/**
	 * Paged query through TPunchCard.queryUnPunchCardList, with the same token and login check as
	 * queryPunchCardList.
	 */
	public TPunchCard queryUnPunchCardList(Activity activity, Integer page) {
		TPunchCard punchCard = new TPunchCard();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			punchCard = TPunchCard.queryUnPunchCardList(token, page);
			isLogin(activity, punchCard.getLogin());
		}
		return punchCard;
	}
	
	/**
	 * Sends only the token, with no record id, so which records are marked is decided by
	 * TPunchCard.markReadPunchCardRecord.
	 */
	public TPunchCard markReadPunchCardRecord(Activity activity) {
		TPunchCard punchCard = new TPunchCard();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			punchCard = TPunchCard.markReadPunchCardRecord(token);
			isLogin(activity, punchCard.getLogin());
		}
		return punchCard;
	}
	
	/**
	 * Token-only list of dependents.
	 */
	public TDependents queryDependentsList(Activity activity) {
		TDependents dependents = new TDependents();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			dependents = TDependents.queryDependentsList(token);
			isLogin(activity, dependents.getLogin());
		}
		return dependents;
	}
	
	/**
	 * Fetches one patriarch by id.
	 */
	public TPatriarch queryPatriarch(Activity activity, String id) {
		TPatriarch patriarch = new TPatriarch();
		if (isNetworkConnected(activity)) {
			String token = queryToken();
			patriarch = TPatriarch.queryPatriarch(token, id);
			isLogin(activity, patriarch.getLogin());
		}
		return patriarch;
	}
}
