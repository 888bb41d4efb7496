/*
 * Calls the class-notice endpoints of a remote service over HTTP POST and turns each JSON reply
 * into a TNotice holding the reply's code, msg and login plus any parsed payload. The list call
 * fills data with one map per notice, the single-notice call fills map, and the add and edit calls
 * only report status. Every method builds form pairs, posts them, parses the body with fastjson
 * and copies values into a fresh instance only at the end. Because of that order, a failure
 * anywhere leaves the returned instance with every field unset. Snake_case JSON keys are renamed
 * to camelCase map keys, which are the names callers read.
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
 * 班级通知
 */
public class TNotice {

	/**
	 * Raw login string from the reply, stored as text and never interpreted in this class.
	 */
	private String login;
	/**
	 * hasMore and pageTotal are assigned only by queryNoticeList. There they fall back to false
	 * and 0 when the code is not 200, while every other method leaves them at false and null.
	 */
	private boolean hasMore;
	private Integer pageTotal;
	/**
	 * Reply status. 200 is the only value the parsers treat as success, and the field is null when
	 * the call threw before the setters ran.
	 */
	private Integer code;
	private String msg;
	/**
	 * data holds list-shaped payloads and map holds a single record. Each method sets one, both or
	 * neither, so the one a method does not set stays null.
	 */
	private List<Map<String, Object>> data;
	private Map<String, Object> map;
	/**
	 * @return login
	 */
	public String getLogin() {
		return login;
	}
	/**
	 * @param login 要设置的 login
	 */
	public void setLogin(String login) {
		this.login = login;
	}
	
	/**
	 * @return map
	 */
	public Map<String, Object> getMap() {
		return map;
	}
	/**
	 * @param map 要设置的 map
	 */
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
	/**
	 * @return code
	 */
	public Integer getCode() {
		return code;
	}
	
	public Integer getPageTotal() {
		return pageTotal;
	}
	public void setPageTotal(Integer pageTotal) {
		this.pageTotal = pageTotal;
	}
	
	public boolean isHasMore() {
		return hasMore;
	}
	
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	
	/**
	 * @param code 要设置的 code
	 */
	public void setCode(Integer code) {
		this.code = code;
	}
	/**
	 * @return msg
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @param msg 要设置的 msg
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * @return data
	 */
	public List<Map<String, Object>> getData() {
		return data;
	}
	/**
	 * @param data 要设置的 data
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}
	
	
	/**
	 * 班级通知公告列表
	 */
	public static TNotice queryNoticeList(String token, Integer page){
		// The instance is created outside the try so it is returned even on failure. Its fields
		// are assigned only at the end, so callers must check getCode() for null as well as for
		// 200.
		TNotice result = new TNotice();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			// The page number is sent as text, and a null page becomes the string "null" through
			// concatenation.
			nvpList.add(new BasicNameValuePair("p", ""+page));

			String url = "http://203.0.113.10/mobile/Patriarch/classNoticeList";
			String json = HttpClientHelper.doPost(url, nvpList);
			
			JSONObject jObj = JSONObject.parseObject(json);
			
			// A missing code makes getInteger return null, which concatenates to "null". That
			// string goes to ParamUtil.parseInteger with -1 as the default argument.
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			// These defaults are what reach the result when the code is not 200: no more pages, a
			// total of zero, and an empty list rather than null.
			boolean hasMore = false;
			Integer pageTotal = 0;
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			
			if (code.equals(200)) {
				// getBoolean returns a Boolean. If "hasmore" is absent, unboxing it throws, the
				// catch runs and the result keeps all fields unset.
				hasMore = jObj.getBoolean("hasmore");
				pageTotal = ParamUtil.parseInteger(jObj.getString("page_total"), 0);
				// Each element of "datas" becomes one map in data, and an absent array leaves data
				// empty.
				JSONArray jArray = jObj.getJSONArray("datas");
				if (jArray != null) {
					for (int i = 0; i < jArray.size(); i++) {
						JSONObject jObj2 = jArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("classNoticeId", jObj2.getString("class_notice_id"));
						map.put("title", jObj2.getString("title"));
						map.put("content", jObj2.getString("content"));
						map.put("publicer", jObj2.getString("publicer"));
						map.put("hit", jObj2.getString("hit"));
						// 秒级时间戳补成毫秒
						map.put("addTime", ParamUtil.parseDateTime(jObj2.getString("add_time") + "000"));
						map.put("schoolId", jObj2.getString("school_id"));
						map.put("classId", jObj2.getString("class_id"));
						map.put("type", jObj2.getString("type"));
						// Every notice map gets an "imageList" entry, which is empty when the
						// reply has no images. Each image entry is keyed imageId, title and
						// filePath.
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
						data.add(map);
					}
				}
			}
			// Reached only after parsing succeeds. This method never sets map, so it stays null.
			result.setMsg(msg);
			result.setCode(code);
			result.setData(data);
			result.setLogin(login);
			result.setHasMore(hasMore);
			result.setPageTotal(pageTotal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Fetches one notice by id and fills map with the same keys as one queryNoticeList entry,
	 * leaving data, hasMore and pageTotal unset. When the code is not 200 or "datas" is not an
	 * object, map is an empty HashMap rather than null.
	 */
	public static TNotice queryNotice(String token, String id){
			TNotice result = new TNotice();
			try {
				List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
				nvpList.add(new BasicNameValuePair("token", token));
				nvpList.add(new BasicNameValuePair("id", id));

				String url = "http://203.0.113.10/mobile/Patriarch/classNoticeInfo";
				String json = HttpClientHelper.doPost(url, nvpList);
				
				JSONObject jObj = JSONObject.parseObject(json);
				
				Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
				String msg = ParamUtil.parseString(jObj.getString("msg"));
				String login = ParamUtil.parseString(jObj.getString("login"));
				Map<String, Object> map = new HashMap<String, Object>();
				
				if (code.equals(200)) {
					JSONObject jObj2 = jObj.getJSONObject("datas");
					if (jObj2 != null) {
						map.put("classNoticeId", jObj2.getString("class_notice_id"));
						map.put("title", jObj2.getString("title"));
						map.put("content", jObj2.getString("content"));
						map.put("publicer", jObj2.getString("publicer"));
						map.put("hit", jObj2.getString("hit"));
						// 秒级时间戳补成毫秒
						map.put("addTime", ParamUtil.parseDateTime(jObj2.getString("add_time") + "000"));
						map.put("schoolId", jObj2.getString("school_id"));
						map.put("classId", jObj2.getString("class_id"));
						map.put("type", jObj2.getString("type"));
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
	
	
	/**
	 * Posts a new notice, sending images as a single string exactly as given. Only code, msg and
	 * login are read back, and on success data and map are empty containers rather than null.
	 */
	public static TNotice addNotice(String token, String title, String content, String images){
		TNotice result = new TNotice();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			nvpList.add(new BasicNameValuePair("title", title));
			nvpList.add(new BasicNameValuePair("content", content));
			nvpList.add(new BasicNameValuePair("images", images));
			
			String url = "http://203.0.113.10/mobile/Patriarch/addClassNotice";
			String json = HttpClientHelper.doPost(url, nvpList);
			
			JSONObject jObj = JSONObject.parseObject(json);
			
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			result.setMsg(msg);
			result.setCode(code);
			result.setData(data);
			result.setLogin(login);
			result.setMap(map);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same request and reply handling as addNotice, with the notice id added to the form pairs. No
	 * payload from the reply is parsed.
	 */
	public static TNotice editNotice(String token, String id, String title, String content, String images){
		TNotice result = new TNotice();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			nvpList.add(new BasicNameValuePair("id", id));
			nvpList.add(new BasicNameValuePair("title", title));
			nvpList.add(new BasicNameValuePair("content", content));
			nvpList.add(new BasicNameValuePair("images", images));
			
			String url = "http://203.0.113.10/mobile/Patriarch/editClassNotice";
			String json = HttpClientHelper.doPost(url, nvpList);
			
			JSONObject jObj = JSONObject.parseObject(json);
			
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
		
			result.setMsg(msg);
			result.setCode(code);
			result.setData(data);
			result.setLogin(login);
			result.setMap(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
