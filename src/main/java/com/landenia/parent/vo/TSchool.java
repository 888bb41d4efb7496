/*
 * Fetches one kindergarten's profile for a parent. queryProfile posts the token and school_id and
 * reads code, msg and login from the reply. Only when code is 200 and datas is an object does it
 * copy that object's fields and its images array into one map under camelCase keys. A fresh
 * instance is returned every time, and any failure is printed and leaves the unset fields null.
 */
package com.landenia.parent.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 幼儿园概况
 */
public class TSchool {

	private Integer code;
	private String msg;
	private String login;
	private Map<String, Object> map;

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

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * 幼儿园概况
	 */
	public static TSchool queryProfile(String token, String schoolId){
		TSchool result = new TSchool();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			nvpList.add(new BasicNameValuePair("school_id", schoolId));

			String url = "http://203.0.113.10/mobile/Patriarch/schoolProfile";
			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			// A missing code becomes "null" before parsing, with -1 passed in as the fallback, so
			// the profile is read only on an explicit 200.
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			// An empty map is returned when the code is not 200 or datas is missing, so an empty
			// map rather than null means no profile.
			Map<String, Object> map = new HashMap<String, Object>();

			if (code.equals(200)) {
				JSONObject jObj2 = jObj.getJSONObject("datas");
				if (jObj2 != null) {
					map.put("schoolId", jObj2.getString("school_id"));
					map.put("name", jObj2.getString("name"));
					map.put("manager", jObj2.getString("manager"));
					map.put("managerPhone", jObj2.getString("manager_phone"));
					map.put("address", jObj2.getString("address"));
					map.put("description", jObj2.getString("description"));
					// Always put into the map once datas is present, and empty when the reply has
					// no images array.
					List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
					JSONArray jArray2 = jObj2.getJSONArray("images");
					if (jArray2 != null) {
						for (int z = 0; z < jArray2.size(); z++) {
							JSONObject jObj3 = jArray2.getJSONObject(z);
							Map<String, Object> map2 = new HashMap<String, Object>();
							map2.put("imageId", jObj3.getString("image_id"));
							map2.put("title", jObj3.getString("title"));
							map2.put("filePath", jObj3.getString("file_path"));
							imageList.add(map2);
						}
					}
					map.put("imageList", imageList);
				}
			}
			result.setMsg(msg);
			result.setCode(code);
			result.setMap(map);
			result.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
