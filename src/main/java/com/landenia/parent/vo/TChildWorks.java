/*
 * Holds the reply for the child works requests, and its static calls fill it: one lists a page of
 * works, one fetches a single work by id, and one uploads a new work with a file. Each call posts
 * to the server, parses the JSON reply and copies code, msg and login into a new instance. It
 * fills data (list) or map (single work) only when code is 200. On any exception the stack trace
 * is printed and the instance comes back with no fields set, so callers must check getCode, which
 * can then be null.
 */
package com.landenia.parent.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/** 
 * @ClassName: TChildWorks
 * @Description: 数据实体
 */
public class TChildWorks {
	
	/**
	 * Server status: 200 means success, and -1 is the fallback passed to ParamUtil when the
	 * reply's code is unreadable.
	 */
	private Integer code;
	private String msg;
	private String login;
	/**
	 * queryChildWorksList fills this with one map per work, and addChildWorks sets it to an empty
	 * list.
	 */
	private List<Map<String, Object>> data;
	/**
	 * queryChildWorks fills this with the fields of a single work.
	 */
	private Map<String, Object> map;
	/**
	 * hasMore and pageTotal are set only by queryChildWorksList, and only when code is 200.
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

	public static TChildWorks queryChildWorksList(String token, Integer page){
		TChildWorks vo = new TChildWorks();
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("token", token));
			// The page is sent as the string form of the Integer under "p", so a null page is sent
			// as "null".
			parameters.add(new BasicNameValuePair("p", ""+page));

			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Patriarch/opusList", parameters);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			// The code is turned into text and parsed back, with -1 as the fallback for a missing
			// or non-numeric value.
			Integer code = ParamUtil.parseInteger(""+jsonObject.getInteger("code"), -1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			boolean hasMore = false;
			Integer pageTotal = 0;
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			if (code.equals(200)) {
				hasMore = jsonObject.getBoolean("hasmore");
				pageTotal = ParamUtil.parseInteger(jsonObject.getString("page_total"), 0);
				JSONArray array = jsonObject.getJSONArray("datas");
				if (array != null) {
					for (int i = 0; i < array.size(); i++) {
						JSONObject json = array.getJSONObject(i);
						// Server keys are renamed to the keys the app reads: opus_id becomes id,
						// opus_file_path becomes filePath and opus_add_time becomes addTime.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", json.getString("opus_id"));
						map.put("title", json.getString("title"));
						map.put("content", json.getString("content"));
						map.put("filePath", json.getString("opus_file_path"));
						// Appending "000" turns a timestamp in seconds into milliseconds before
						// parsing; for example, 12 becomes 12000.
						map.put("addTime", ParamUtil.parseDateTime(json.getString("opus_add_time")+"000"));
						data.add(map);
					}
				}
			}
			// The fields are set only after the whole reply has been parsed, so an exception
			// anywhere above leaves every one of them unset.
			vo.setMsg(msg);
			vo.setCode(code);
			vo.setData(data);
			vo.setLogin(login);
			vo.setHasMore(hasMore);
			vo.setPageTotal(pageTotal);
		} catch(Exception e){
			e.printStackTrace();
		}
		return vo;
	}

	public static TChildWorks queryChildWorks(String token, String id){
		TChildWorks vo = new TChildWorks();
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("token", token));
			parameters.add(new BasicNameValuePair("id", id));

			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Patriarch/opusInfo", parameters);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer code = ParamUtil.parseInteger(""+jsonObject.getInteger("code"), -1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			Map<String, Object> map = new HashMap<String, Object>();
			if (code.equals(200)) {
				// Here "datas" is a single object, not an array as in the list call; if it is
				// missing, the map stays empty.
				JSONObject json = jsonObject.getJSONObject("datas");
				if (json != null) {
					map.put("id", json.getString("opus_id"));
					map.put("title", json.getString("title"));
					map.put("content", json.getString("content"));
					map.put("filePath", json.getString("opus_file_path"));
					map.put("addTime", ParamUtil.parseDateTime(json.getString("opus_add_time")+"000"));
				}
			}
			vo.setMsg(msg);
			vo.setCode(code);
			vo.setMap(map);
			vo.setLogin(login);
		} catch(Exception e){
			e.printStackTrace();
		}
		return vo;
	}
	
	public static TChildWorks addChildWorks(String token, String title, String content, File file){
		TChildWorks vo = new TChildWorks();
		try {
			// Browser-compatible multipart body. Title and content are encoded as UTF-8 so
			// non-ASCII text survives, while token uses StringBody's default charset.
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			Charset charset = Charset.forName("UTF-8");
			multipartEntity.addPart("token", new StringBody(token));
			multipartEntity.addPart("title", new StringBody(title, charset));
			multipartEntity.addPart("content", new StringBody(content, charset));
			multipartEntity.addPart("file", new FileBody(file));
			
			// Only code, msg and login are read from the upload reply, and data is always set to
			// an empty list.
			String currentData = HttpClientHelper.doData("http://203.0.113.10/mobile/opus/opusImages", multipartEntity);
			JSONObject jsonObject = JSONObject.parseObject(currentData);
			Integer code = ParamUtil.parseInteger(""+jsonObject.getInteger("code"), -1);
			String msg = ParamUtil.parseString(jsonObject.getString("msg"));
			String login = ParamUtil.parseString(jsonObject.getString("login"));
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			vo.setMsg(msg);
			vo.setCode(code);
			vo.setData(data);
			vo.setLogin(login);
		} catch(Exception e){
			e.printStackTrace();
		}
		return vo;
	}
}
