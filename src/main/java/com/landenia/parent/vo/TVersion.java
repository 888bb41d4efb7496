/*
 * Fetches update information with a GET that sends no parameters and returns it as a TVersion
 * holding code, message and a data map. On code 200 the map holds versionCode, versionName and
 * downLoadPath, taken from the datas object's version, filename and url keys.
 */
package com.landenia.parent.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 类型描述：版本更新
 * 
 */
public class TVersion {
	private Integer code;
	private String msg;
	private Map<String, Object> data;
	public Integer getCode() {
		return code;
	}
	public void setCode(Integer code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public Map<String, Object> getData() {
		return data;
	}
	public void setData(Map<String, Object> data) {
		this.data = data;
	}
	/**
	 * 服务描述 查询版本号
	 * @return
	 */
	public static TVersion queryVersion() {
		// Returned even on failure; the setters run last, so any exception leaves code, msg and
		// data null, including a 200 reply without a datas object.
		TVersion version = new TVersion(); 
		try {
			String currentData = HttpClientHelper.doGet(
					"http://203.0.113.10/mobile/Update/pUpdate",
					new HashMap<String, String>());
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(""
					+ object.getInteger("code"), -1);
			String msg = ParamUtil.parseString((object.getString("msg")));
			Map<String, Object> tmpData = new HashMap<String, Object>();
			if (tmpCode.equals(200)) {
				JSONObject item = object.getJSONObject("datas");
				tmpData.put("versionCode", item.getString("version"));
				tmpData.put("versionName", item.getString("filename"));
				tmpData.put("downLoadPath", item.getString("url"));
			}
			version.setMsg(msg);
			version.setCode(tmpCode);
			version.setData(tmpData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
