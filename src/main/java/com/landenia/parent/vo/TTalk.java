/*
 * Turns the JSON answers of the talk endpoints into one result object per call. Each static query
 * posts form pairs with the caller's token, parses the body with fastjson, and copies code, msg
 * and login. Only when code equals 200 does it copy the "datas" payload, renaming snake_case keys
 * to camelCase map keys. List results go into data and single-record results into map. Every
 * setter runs after all parsing, so a thrown exception leaves the returned object with every field
 * still unset.
 */
package com.landenia.parent.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds a list of records for list calls and a single map for single-record calls. Which of data
 * and map is filled depends on the method that built the instance.
 */
public class TTalk implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Copied as text from the response's "login" field on every call, whatever the code.
	 */
	private String login;
	
	/**
	 * Filled by queryUnreadCount, addTalk and queryUnreadTalkList. It stays null for the other
	 * calls.
	 */
	private Map<String, Object> map;
	
	/**
	 * Read through ParamUtil with -1 as the fallback. It is null only when an exception stopped
	 * the call before the setters ran.
	 */
	private Integer code;
	private String msg;
	/**
	 * Each element is a HashMap with camelCase keys. On success it is never null for the list
	 * calls, but queryUnreadCount never sets it.
	 */
	private List<Map<String, Object>> data;
	
	//分页
	private boolean hasMore;
	/**
	 * Only queryTalkDetailList reads this from the response. queryTalkList sets it to 0, and the
	 * unread calls leave it null.
	 */
	private Integer pageTotal;
	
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

	public void setCode(Integer code) {
		this.code = code;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public List<Map<String, Object>> getData() {
		return data;
	}
	
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}
	
	/**
	 * 查询班级成员
	 * @param token 用户标识
	 */	
	public static TTalk queryTalkList(String token){
		// The instance is created before the try block so that a failure still returns a non-null
		// object whose fields are all unset.
		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/PatriarchTalk/classMember", params);
			JSONObject object = JSONObject.parseObject(currentData);
			// Appending "" turns a missing code into the text "null", so ParamUtil.parseInteger
			// receives a string and can fall back to -1.
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			// The class-member endpoint is not paged here, so hasMore always ends up false and
			// pageTotal always ends up 0.
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			// Any other code, including -1, skips the payload, so data becomes an empty list
			// rather than null.
			if(tmpCode.equals(200)){
				JSONArray dataArray = object.getJSONArray("datas");
				if(dataArray != null){
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						// Values are read with getString, so a numeric JSON field arrives as text,
						// and a missing key stores null under the camelCase name.
						itemData.put("joinerId", item.getString("joiner_id"));
						itemData.put("joinerType", item.getString("joiner_type"));
						itemData.put("pic", item.getString("pic"));
						itemData.put("trueName", item.getString("true_name"));
						itemData.put("unread", item.getString("unread"));
						itemData.put("phone", item.getString("phone"));
						tmpData.add(itemData);
					}
				}
			}
			// All setters are grouped after the parse so that the object is filled either
			// completely or not at all.
			tTalk.setMsg(msg);
			tTalk.setCode(tmpCode);
			tTalk.setData(tmpData);
			tTalk.setLogin(login);
			tTalk.setHasMore(isMore);
			tTalk.setPageTotal(count);
		} catch (Exception e) {
			// The exception is only printed. Callers learn of the failure through getCode()
			// returning null.
			e.printStackTrace();
		}
		return tTalk;
	}
	
	/**
	 * 查询讨论记录
	 * @param token 用户标识
	 */	
	public static TTalk queryTalkDetailList(String token, String id, String type, Integer page){
		// Paged detail query: id and type pick the conversation, and page is sent as "p".
		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("type", type));
			// A null page is sent as the text "null", because string concatenation accepts null.
			params.add(new BasicNameValuePair("p", page+""));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/PatriarchTalk/getTalkInfoList", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			if(tmpCode.equals(200)){
				// When code is 200, "hasmore" must be present, because unboxing a missing Boolean
				// throws and the catch then discards the whole result.
				isMore = object.getBoolean("hasmore");
				// page_total is parsed from text with 0 as the fallback.
				count = ParamUtil.parseInteger(object.getString("page_total"),0);
				JSONArray dataArray = object.getJSONArray("datas");
				if(dataArray != null){
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("talkId", item.getString("talk_id"));
						itemData.put("joinerId", item.getString("joiner_id"));
						itemData.put("joinerType", item.getString("joiner_type"));
						itemData.put("message", item.getString("message"));
						itemData.put("readState", item.getString("read_state"));
						itemData.put("toJoinerId", item.getString("to_joiner_id"));
						itemData.put("toJoinerType", item.getString("to_joiner_type"));
						// Appending "000" multiplies the decimal value by 1000 before
						// ParamUtil.parseDateTime reads it, so "1500" becomes "1500000". A missing
						// add_time arrives as the text "null000".
						itemData.put("addTime", ParamUtil.parseDateTime(item.getString("add_time") + "000"));
						tmpData.add(itemData);
					}
				}
			}
			tTalk.setMsg(msg);
			tTalk.setCode(tmpCode);
			tTalk.setData(tmpData);
			tTalk.setLogin(login);
			tTalk.setHasMore(isMore);
			tTalk.setPageTotal(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}
	
	/**
	 * 查询未读消息数
	 * @param token 用户标识
	 */	
	public static TTalk queryUnreadCount(String token){
		// Returns the unread total in map under "unread". data is never set here.
		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/PatriarchTalk/getUnreadCount", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			Map<String, Object> itemData = new HashMap<String, Object>();
			if(tmpCode.equals(200)){
				// Here "datas" is a single object rather than an array, so getJSONObject is used.
				JSONObject dataObject = object.getJSONObject("datas");
				if(dataObject != null){
					itemData.put("unread", dataObject.getString("unread"));
				}
			}
			tTalk.setMsg(msg);
			tTalk.setCode(tmpCode);
			// The map is set even when code is not 200, in which case it is empty.
			tTalk.setMap(itemData);
			tTalk.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}
	
	/**
	 * 添加讨论
	 * @param token 用户标识
	 */	
	public static TTalk addTalk(String token, String id, String type, String message){
		// Only the status fields are read from the response. On success, data and map are always
		// empty collections, never null.
		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("message", message));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/PatriarchTalk/addTalk", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			tTalk.setMsg(msg);
			tTalk.setCode(tmpCode);
			tTalk.setData(tmpData);
			tTalk.setLogin(login);
			tTalk.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}
	
	/**
	 * 查询未读讨论/圈子/打卡
	 * @param token 用户标识
	 */	
	public static TTalk queryUnreadTalkList(String token){
		// Reads one object holding three unread values and stores them as text under "talk",
		// "circle" and "punchCard".
		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/PatriarchTalk/getUnreadList", params);
			 System.out.println("currentData: " + currentData);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			// The map keeps the endpoint's snake_case key punch_card under the camelCase name
			// punchCard.
			Map<String, Object> itemData = new HashMap<String, Object>();
			if(tmpCode.equals(200)){
				JSONObject dataObject = object.getJSONObject("datas");
				if(dataObject != null){
					itemData.put("talk", dataObject.getString("talk"));
					itemData.put("circle", dataObject.getString("circle"));
					itemData.put("punchCard", dataObject.getString("punch_card"));
				}
			}
			tTalk.setMsg(msg);
			tTalk.setCode(tmpCode);
			// data is set to an empty list so callers that read it do not get null.
			tTalk.setData(tmpData);
			tTalk.setMap(itemData);
			tTalk.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}
	
	/**
	 * 查询未读讨论详情
	 * @param token 用户标识
	 */	
	public static TTalk queryUnreadTalkDetail(String token, String id, String type){
		// Uses the same per-record mapping as queryTalkDetailList, but the response is not paged.
		TTalk tTalk = new TTalk();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("type", type));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/PatriarchTalk/getUnread", params);
			 System.out.println("currentData: " + currentData);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			// Because hasMore and pageTotal are never set here, callers see false and null for
			// them.
			if(tmpCode.equals(200)){
				JSONArray dataArray = object.getJSONArray("datas");
				if(dataArray != null){
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("talkId", item.getString("talk_id"));
						itemData.put("joinerId", item.getString("joiner_id"));
						itemData.put("joinerType", item.getString("joiner_type"));
						itemData.put("message", item.getString("message"));
						itemData.put("readState", item.getString("read_state"));
						itemData.put("toJoinerId", item.getString("to_joiner_id"));
						itemData.put("toJoinerType", item.getString("to_joiner_type"));
						// The same "000" scaling as in queryTalkDetailList is applied before the
						// time is parsed.
						itemData.put("addTime", ParamUtil.parseDateTime(item.getString("add_time") + "000"));
						tmpData.add(itemData);
					}
				}
			}
			tTalk.setMsg(msg);
			tTalk.setCode(tmpCode);
			tTalk.setData(tmpData);
			// map is never set on this path and stays null.
			tTalk.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTalk;
	}
}
