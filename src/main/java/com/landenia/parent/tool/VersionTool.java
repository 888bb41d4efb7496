/*
 * A background task that asks the server for the latest app version. When the reply code is 200,
 * it passes the version code, download path and version name to VersionUtil for comparison with
 * the installed app. The request runs off the main thread in doInBackground, and the check runs on
 * the main thread in onPostExecute.
 */
package com.landenia.parent.tool;

import android.app.Activity;
import android.frame.util.ParamUtil;
import android.frame.util.VersionUtil;
import android.os.AsyncTask;

import com.landenia.parent.http.AppContext;
import com.landenia.parent.vo.TVersion;

import java.util.Map;

public class VersionTool extends AsyncTask<Void, Void, TVersion>{
	
	private Activity mActivity = null;
	
	public VersionTool(Activity activity){
		mActivity = activity;
	}

	@Override
	protected TVersion doInBackground(Void... params) {
		return AppContext.getInstance().queryVersion(mActivity);
	}

	@Override
	protected void onPostExecute(TVersion result) {
		if (ParamUtil.parseInteger(""+result.getCode(), 0).equals(200)) {
			Map<String, Object> data = result.getData();
			int versionCode = ParamUtil.parseInteger((String)data.get("versionCode"), -1);
			String downLandPath = ParamUtil.parseString((String)data.get("downLoadPath"));
			String versionName = ParamUtil.parseString((String)data.get("versionName"));
			VersionUtil.getInstance().checkVersion(mActivity, versionCode, downLandPath, versionName);
		}
		super.onPostExecute(result);
	}
}
