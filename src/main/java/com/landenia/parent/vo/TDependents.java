/*
 * Fetches the list of child photos for the account behind the token. queryDependentsList posts the
 * token, and when the reply code is 200 it turns each element of the datas array into a map with
 * imageId and filePath. The returned TDependents is always a new instance, but its code, msg,
 * login and data stay null if the request or the parsing throws.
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
 * 孩子照片
 */
public class TDependents {

	private Integer code;
	private String msg;
	private String login;
	private List<Map<String, Object>> data;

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

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	/**
	 * 孩子照片列表
	 */
	public static TDependents queryDependentsList(String token){
		TDependents result = new TDependents();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));

			String url = "http://203.0.113.10/mobile/Patriarch/dependentsList";
			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			// A missing code turns into the text null through concatenation and is parsed with -1
			// as the default, so the 200 check below fails.
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			// Starts empty so that a non-200 reply or a missing datas array still returns a usable
			// empty list.
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();

			// A non-200 reply skips the array but still copies msg and login onto the result.
			if (code.equals(200)) {
				JSONArray jArray = jObj.getJSONArray("datas");
				if (jArray != null) {
					for (int i = 0; i < jArray.size(); i++) {
						// Only image_id and file_path are read, under the same map keys that
						// TImage.upload produces.
						JSONObject jObj2 = jArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("imageId", jObj2.getString("image_id"));
						map.put("filePath", jObj2.getString("file_path"));
						data.add(map);
					}
				}
			}
			result.setMsg(msg);
			result.setCode(code);
			result.setData(data);
			result.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
