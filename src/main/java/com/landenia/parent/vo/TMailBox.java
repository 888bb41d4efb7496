/*
 * Wraps the mailbox requests. The list call returns paged letters in data, the detail call returns
 * the letter in map and its replies in data, and addMailBox both writes new letters and sends
 * replies. Every call posts form pairs via HttpClientHelper, parses the JSON reply with fastjson
 * and reads payloads only when code is 200. parseMessage gives letters and replies the same map
 * keys. Exceptions are caught inside, so an unset TMailBox comes back on failure.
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
 * 园长信箱
 */
public class TMailBox {

	private Integer code;
	private String msg;
	private String login;
	/**
	 * Holds letters for the list call but replies for the detail call, so its meaning depends on
	 * which method filled it.
	 */
	private List<Map<String, Object>> data;
	private Map<String, Object> map;
	/**
	 * Set only by queryMailBoxList from hasmore and page_total; false and 0 on a non-200 reply.
	 */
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

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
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
	 * 园长信箱列表
	 */
	public static TMailBox queryMailBoxList(String token, Integer page){
		TMailBox result = new TMailBox();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			nvpList.add(new BasicNameValuePair("p", ""+page));

			String url = "http://203.0.113.10/mobile/Patriarch/mailboxList";
			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			boolean hasMore = false;
			Integer pageTotal = 0;
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();

			if (code.equals(200)) {
				// A missing hasmore unboxes a null Boolean and throws, so the catch returns an
				// instance with nothing set.
				hasMore = jObj.getBoolean("hasmore");
				pageTotal = ParamUtil.parseInteger(jObj.getString("page_total"), 0);
				JSONArray jArray = jObj.getJSONArray("datas");
				if (jArray != null) {
					for (int i = 0; i < jArray.size(); i++) {
						data.add(parseMessage(jArray.getJSONObject(i)));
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
	 * 信件详情：map 为信件本身，data 为回复
	 */
	public static TMailBox queryMailBox(String token, String id){
		TMailBox result = new TMailBox();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			nvpList.add(new BasicNameValuePair("id", id));

			String url = "http://203.0.113.10/mobile/Patriarch/mailboxInfo";
			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			// The defaults let a non-200 reply or a missing datas return an empty map and list
			// instead of null.
			Map<String, Object> map = new HashMap<String, Object>();
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();

			if (code.equals(200)) {
				JSONObject jObj2 = jObj.getJSONObject("datas");
				if (jObj2 != null) {
					map = parseMessage(jObj2);
					// Replies sit inside the datas object under remsg and are parsed by the same
					// parseMessage, so each reply has the same keys as the letter.
					JSONArray jArray = jObj2.getJSONArray("remsg");
					if (jArray != null) {
						for (int i = 0; i < jArray.size(); i++) {
							data.add(parseMessage(jArray.getJSONObject(i)));
						}
					}
				}
			}
			result.setMsg(msg);
			result.setCode(code);
			result.setMap(map);
			result.setData(data);
			result.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 写信或回复
	 * @param id 回复时为原信件 id
	 * @param isRemsg "1" 为回复
	 * @param hidden "1" 为隐藏姓名
	 */
	public static TMailBox addMailBox(String token, String id, String isRemsg, String hidden, String title, String content){
		TMailBox result = new TMailBox();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			// id, is_remsg and hidden are sent on every call, as given, even when writing a new
			// letter rather than a reply.
			nvpList.add(new BasicNameValuePair("id", id));
			nvpList.add(new BasicNameValuePair("is_remsg", isRemsg));
			nvpList.add(new BasicNameValuePair("hidden", hidden));
			nvpList.add(new BasicNameValuePair("title", title));
			nvpList.add(new BasicNameValuePair("content", content));

			String url = "http://203.0.113.10/mobile/Patriarch/addMailbox";
			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));

			// Only code, msg and login are read; data and map are filled with empty containers to
			// keep the getters non-null.
			result.setMsg(msg);
			result.setCode(code);
			result.setData(new ArrayList<Map<String,Object>>());
			result.setLogin(login);
			result.setMap(new HashMap<String, Object>());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * userHidden is kept as the raw string. add_time 1500000000 is passed on as 1500000000000, and
	 * a missing add_time is passed as the text null000.
	 */
	private static Map<String, Object> parseMessage(JSONObject jObj2){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("messageId", jObj2.getString("message_id"));
		map.put("messageTitle", jObj2.getString("message_title"));
		map.put("messageContent", jObj2.getString("message_content"));
		// 秒级时间戳补成毫秒
		map.put("addTime", ParamUtil.parseDateTime(jObj2.getString("add_time") + "000"));
		map.put("userName", jObj2.getString("user_name"));
		map.put("userHidden", jObj2.getString("user_hidden"));
		return map;
	}
}
