/*
 * Fetches a parent's card-swipe records from the school server and holds one response. Both list
 * calls go through queryList, which posts the token and page, reads code, msg and login from every
 * reply, and reads hasmore, page_total and the datas array only when code is 200.
 * markReadPunchCardRecord posts only the token and keeps just the common fields. Each call returns
 * a fresh instance, and a failure is printed and leaves unset fields at their defaults.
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
 * 刷卡记录
 */
public class TPunchCard {

	/**
	 * Reply status; 200 is the only value that makes the list fields get read.
	 */
	private Integer code;
	private String msg;
	private String login;
	private List<Map<String, Object>> data;
	private boolean hasMore;
	private Integer pageTotal;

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

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public Integer getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(Integer pageTotal) {
		this.pageTotal = pageTotal;
	}

	/**
	 * 刷卡记录列表
	 */
	public static TPunchCard queryPunchCardList(String token, Integer page){
		return queryList("http://203.0.113.10/mobile/Patriarch/punchCardList", token, page);
	}

	/**
	 * 未读刷卡记录列表
	 */
	public static TPunchCard queryUnPunchCardList(String token, Integer page){
		return queryList("http://203.0.113.10/mobile/Patriarch/unreadPunchCardList", token, page);
	}

	/**
	 * All setters run at the end, after parsing, so an exception while posting or parsing returns
	 * an instance whose code, msg, login and data are still null and whose hasMore is false.
	 */
	private static TPunchCard queryList(String url, String token, Integer page){
		TPunchCard result = new TPunchCard();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			// The page is sent as its decimal string, e.g. 3 becomes "3".
			nvpList.add(new BasicNameValuePair("p", ""+page));

			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			// A missing code is read as null and becomes the string "null" before it reaches the
			// parser, which is given -1 as its fallback.
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			boolean hasMore = false;
			Integer pageTotal = 0;
			// Starts empty rather than null, so a non-200 reply or a reply without datas still
			// yields an empty list.
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();

			if (code.equals(200)) {
				hasMore = jObj.getBoolean("hasmore");
				pageTotal = ParamUtil.parseInteger(jObj.getString("page_total"), 0);
				JSONArray jArray = jObj.getJSONArray("datas");
				if (jArray != null) {
					for (int i = 0; i < jArray.size(); i++) {
						JSONObject jObj2 = jArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						// Keys are renamed from the server's snake_case to camelCase, and callers
						// read these map keys, not the JSON names.
						map.put("punchCardId", jObj2.getString("punch_card_id"));
						map.put("content", jObj2.getString("content"));
						// 刷卡时的抓拍照片
						map.put("filePath", jObj2.getString("file_path"));
						// 秒级时间戳补成毫秒
						map.put("addTime", ParamUtil.parseDateTime(jObj2.getString("add_time") + "000"));
						data.add(map);
					}
				}
			}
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
	 * 未读刷卡记录全部标为已读
	 */
	public static TPunchCard markReadPunchCardRecord(String token){
		TPunchCard result = new TPunchCard();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));

			String url = "http://203.0.113.10/mobile/Patriarch/readPunchCard";
			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));

			result.setMsg(msg);
			result.setCode(code);
			// An empty list is set so getData is non-null after a completed mark-read reply;
			// hasMore and pageTotal are left untouched.
			result.setData(new ArrayList<Map<String,Object>>());
			result.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
