package com.landenia.parent.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * 应用配置
 */
public class Config {

	/**
	 * 下拉刷新时显示的动画帧: a green dot that fades in, drawn in code.
	 */
	public static AnimationDrawable animationDrawableArray(Context context) {
		AnimationDrawable animation = new AnimationDrawable();
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		int[] alphas = {0x40, 0x80, 0xC0, 0xFF};
		for (int alpha : alphas) {
			ShapeDrawable frame = new ShapeDrawable(new OvalShape());
			frame.getPaint().setColor(0xFF25B871);
			frame.setAlpha(alpha);
			frame.setIntrinsicWidth(size);
			frame.setIntrinsicHeight(size);
			animation.addFrame(frame, 150);
		}
		animation.setOneShot(false);
		return animation;
	}

	/**
	 * 当前版本名称, "" when unknown.
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
