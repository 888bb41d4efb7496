// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * 版本检查
 */
public class VersionUtil {

	private static final VersionUtil instance = new VersionUtil();

	private VersionUtil() {
	}

	public static VersionUtil getInstance() {
		return instance;
	}

	/**
	 * A newer versionCode than the installed one: a dialog that offers to open downloadPath; else a
	 * toast that this is the newest version.
	 */
	@SuppressWarnings("deprecation")
	public void checkVersion(final Activity activity, int versionCode, final String downloadPath, String versionName) {
		int installed;
		try {
			installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			installed = 0;
		}
		if (versionCode > installed) {
			new AlertDialog.Builder(activity)
					.setTitle("发现新版本 " + versionName)
					.setMessage("是否下载新版本?")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath)));
						}
					})
					.setNegativeButton("取消", null)
					.show();
		} else {
			Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}
}
