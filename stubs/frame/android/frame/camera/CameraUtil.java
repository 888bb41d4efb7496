// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照、选图与裁剪
 */
public class CameraUtil {

	/** Where the camera writes the photo it takes. */
	public static String DO_TAKE_PHOTO_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/photo.jpg";

	/** Request code of the gallery pick (answered inside this class). */
	private static final int REQUEST_PICK = 2;

	/** Request code of the crop. */
	private static final int REQUEST_CROP = 3;

	private static final CameraUtil instance = new CameraUtil();

	private CameraUtil() {
	}

	public static CameraUtil getInstance() {
		return instance;
	}

	/**
	 * Asks 拍照 or 相册. 拍照 starts the camera with requestCode (the activity's onActivityResult
	 * gets it, the photo is at DO_TAKE_PHOTO_FILE_PATH); 相册 lets the user pick a picture, whose
	 * path goes to callBack.
	 */
	public void doPickPhotoAction(final Activity activity, final int requestCode, final CameraCallBack callBack) {
		new AlertDialog.Builder(activity)
				.setTitle("选择图片")
				.setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							doTakePhoto(activity, requestCode);
						} else {
							doPickFromGallery(activity, callBack);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private static void doTakePhoto(Activity activity, int requestCode) {
		File file = new File(DO_TAKE_PHOTO_FILE_PATH);
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	private static void doPickFromGallery(Activity activity, CameraCallBack callBack) {
		// A fragment without a view receives the pick's result, so the caller needs no code for it.
		PickFragment fragment = new PickFragment();
		fragment.callBack = callBack;
		FragmentManager fm = activity.getFragmentManager();
		fm.beginTransaction().add(fragment, PickFragment.class.getName()).commit();
		fm.executePendingTransactions();
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, REQUEST_PICK);
	}

	/** Starts the crop of the picture at path; the result comes back with request code 3. */
	public static void doCropPhoto(Activity activity, String path) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** The cropped bitmap of the crop's result, null when there is none. */
	public static Drawable returnCropPhoto(Intent data) {
		if (data == null || data.getExtras() == null) {
			return null;
		}
		Bitmap bitmap = data.getExtras().getParcelable("data");
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	private static String pathOf(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Receives the gallery's answer and hands the picked path to the callback. */
	public static class PickFragment extends Fragment {

		private CameraCallBack callBack;

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && callBack != null) {
				List<String> paths = new ArrayList<String>();
				if (data != null && data.getData() != null) {
					String path = pathOf(getActivity(), data.getData());
					if (path != null) {
						paths.add(path);
					}
				}
				callBack.method(paths);
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
