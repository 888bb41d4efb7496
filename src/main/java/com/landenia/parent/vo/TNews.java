/*
 * Wraps the school news requests. The list is queried by school id and page, the detail by token
 * and id, and add and edit share save, which reads only code, msg and login. Replies are parsed
 * with fastjson, and payloads are read only when code is 200. parseNews and parseImages turn each
 * item and its images into maps with camelCase keys. Every method catches its own exceptions, so
 * callers get a TNews whose fields may all be unset.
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
 * 学校新闻
 */
public class TNews {

	private Integer code;
	private String msg;
	private String login;
	/**
	 * One map per news item from queryNewsList; save sets it to an empty list.
	 */
	private List<Map<String, Object>> data;
	/**
	 * The single item from queryNews; it is empty when the reply is not 200 or datas is missing.
	 */
	private Map<String, Object> map;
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
	 * 学校新闻列表（按学校查，不带 token）
	 */
	public static TNews queryNewsList(String schoolId, Integer page){
		TNews result = new TNews();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("school_id", schoolId));
			// The page is sent as text, so a null page goes out as the text null.
			nvpList.add(new BasicNameValuePair("p", ""+page));

			String url = "http://203.0.113.10/mobile/Index/newsList";
			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			// A missing code becomes the text null and is parsed with -1 as the default, which
			// keeps the 200 branch closed.
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			boolean hasMore = false;
			Integer pageTotal = 0;
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();

			if (code.equals(200)) {
				// An absent hasmore makes unboxing throw, so the catch returns an instance with
				// nothing set.
				hasMore = jObj.getBoolean("hasmore");
				pageTotal = ParamUtil.parseInteger(jObj.getString("page_total"), 0);
				JSONArray jArray = jObj.getJSONArray("datas");
				if (jArray != null) {
					for (int i = 0; i < jArray.size(); i++) {
						data.add(parseNews(jArray.getJSONObject(i)));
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
	 * 新闻详情
	 */
	public static TNews queryNews(String token, String id){
		TNews result = new TNews();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			nvpList.add(new BasicNameValuePair("id", id));

			String url = "http://203.0.113.10/mobile/Patriarch/newsInfo";
			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			Map<String, Object> map = new HashMap<String, Object>();

			if (code.equals(200)) {
				// datas is read as one object here, unlike the array in the list reply.
				JSONObject jObj2 = jObj.getJSONObject("datas");
				if (jObj2 != null) {
					map = parseNews(jObj2);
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

	public static TNews addNews(String token, String schoolId, String title, String content, String images){
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("token", token));
		// addNews sends school_id, while editNews sends the item's id instead.
		nvpList.add(new BasicNameValuePair("school_id", schoolId));
		nvpList.add(new BasicNameValuePair("title", title));
		nvpList.add(new BasicNameValuePair("content", content));
		nvpList.add(new BasicNameValuePair("images", images));
		return save("http://203.0.113.10/mobile/Patriarch/addNews", nvpList);
	}

	public static TNews editNews(String token, String id, String title, String content, String images){
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("token", token));
		nvpList.add(new BasicNameValuePair("id", id));
		nvpList.add(new BasicNameValuePair("title", title));
		nvpList.add(new BasicNameValuePair("content", content));
		nvpList.add(new BasicNameValuePair("images", images));
		return save("http://203.0.113.10/mobile/Patriarch/editNews", nvpList);
	}

	// 保存类请求只读 code/msg/login
	private static TNews save(String url, List<NameValuePair> nvpList){
		TNews result = new TNews();
		try {
			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));

			result.setMsg(msg);
			result.setCode(code);
			// Save replies carry no payload, so empty containers keep getData and getMap non-null
			// after a successful parse.
			result.setData(new ArrayList<Map<String,Object>>());
			result.setLogin(login);
			result.setMap(new HashMap<String, Object>());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same shape as a course map, but the id goes under newsId. add_time 1500000000 is passed on
	 * as 1500000000000, and a missing key becomes a null entry.
	 */
	private static Map<String, Object> parseNews(JSONObject jObj2){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("newsId", jObj2.getString("news_id"));
		map.put("title", jObj2.getString("title"));
		map.put("content", jObj2.getString("content"));
		// 秒级时间戳补成毫秒
		map.put("addTime", ParamUtil.parseDateTime(jObj2.getString("add_time") + "000"));
		map.put("imageList", parseImages(jObj2.getJSONArray("images")));
		return map;
	}

	/**
	 * A null images array gives an empty list; each image keeps imageId, title and filePath.
	 */
	private static List<Map<String, Object>> parseImages(JSONArray jArray2){
		List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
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
		return imageList;
	}
}
