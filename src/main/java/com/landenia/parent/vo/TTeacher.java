/*
 * Wraps the teacher and password endpoints. Each call posts form pairs with the token, parses the
 * fastjson reply, and fills code, msg and login. When code is 200, it also fills either a list of
 * teacher maps (data) or one teacher map (map). Teacher records carry a nested "imageList" that is
 * built from the "images" array. All setters run after parsing finishes, so any exception returns
 * an object whose fields are all unset.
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
 * Unlike TTalk, this class does not implement Serializable.
 */
public class TTeacher {
	
	/**
	 * Set from the response with -1 as the parse fallback. It is null only when an exception
	 * skipped the setters.
	 */
	private Integer code;
	private String msg;
	/**
	 * Each teacher map includes "imageList", a list of maps with imageId, title and filePath.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Filled only by queryTeacher, passwordTeacher and addTeacher.
	 */
	private Map<String, Object> map;
	
	//分页
	private boolean hasMore;
	/**
	 * Set only by queryTeacherList. It comes from page_total with 0 as the fallback.
	 */
	private Integer pageTotal;
	
	/**
	 * Copied from the response's "login" text.
	 */
	private String login;
	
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
	 * 查询老师列表
	 * @param token 用户标识
	 */
	public static TTeacher queryTeacherList(String token, Integer page){
		// Created outside the try block so a failure still returns an instance, with code and data
		// left null.
		TTeacher tTeacher = new TTeacher();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			// The page is sent as text under "p", so a null page is sent as "null".
			params.add(new BasicNameValuePair("p", page+""));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Patriarch/teacherList", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			// Payload fields are read only for code 200. Otherwise data is an empty list, hasMore
			// is false and pageTotal is 0.
			if(tmpCode.equals(200)){
				// A missing "hasmore" throws on unboxing, and the whole result is then discarded
				// by the catch.
				isMore = object.getBoolean("hasmore");
				count = ParamUtil.parseInteger(object.getString("page_total"),0);
				JSONArray dataArray = object.getJSONArray("datas");
				if(dataArray != null){
					for (int i = 0; i < dataArray.size(); i++) {
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("teacherId", item.getString("teacher_id"));
						itemData.put("teacherName", item.getString("teacher_name"));
						itemData.put("phone", item.getString("phone"));
						itemData.put("email", item.getString("email"));
						itemData.put("nickName", item.getString("nick_name"));
						itemData.put("trueName", item.getString("true_name"));
						// Appending "000" scales the decimal value by 1000 before
						// ParamUtil.parseDateTime reads it, for example "1500" becomes "1500000".
						itemData.put("lastLoginTime", ParamUtil.parseDateTime(item.getString("last_login_time") + "000"));
						itemData.put("teacherPic", item.getString("teacher_pic"));
						// A fresh list is made for each teacher, so imageList is always present,
						// and empty when "images" is absent.
						List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
						JSONArray imageArray = item.getJSONArray("images");
						if(imageArray!=null){
							for (int k = 0; k < imageArray.size(); k++) {
								JSONObject image = imageArray.getJSONObject(k);
								Map<String, Object> imageItem = new HashMap<String, Object>();
								imageItem.put("imageId", image.getString("image_id"));
								imageItem.put("title", image.getString("title"));
								imageItem.put("filePath", image.getString("file_path"));
								imageList.add(imageItem);
							}
						}
						// The list is stored as an Object, so readers must cast it back to
						// List<Map<String, Object>>.
						itemData.put("imageList", imageList);
						tmpData.add(itemData);
					}
				}
			}
			// Setting everything in one place keeps the object either fully filled or untouched.
			tTeacher.setMsg(msg);
			tTeacher.setCode(tmpCode);
			tTeacher.setData(tmpData);
			tTeacher.setLogin(login);
			tTeacher.setHasMore(isMore);
			tTeacher.setPageTotal(count);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTeacher;
	}
	
	/**
	 * 查询老师信息
	 * @param token 用户标识
	 */
	public static TTeacher queryTeacher(String token, String id){
		// Single-teacher lookup by id. The result goes into map, and data stays null.
		TTeacher tTeacher = new TTeacher();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			// The response body is parsed directly, without keeping the raw text.
			JSONObject object = JSONObject.parseObject(HttpClientHelper.doPost("http://203.0.113.10/mobile/Patriarch/teacherInfo", params));
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			Map<String, Object> itemData = new HashMap<String, Object>();
			// When code is not 200 or "datas" is missing, map is an empty HashMap rather than
			// null.
			if(tmpCode.equals(200)){
				JSONObject dataObject = object.getJSONObject("datas");
				if(dataObject != null){
					itemData.put("teacherId", dataObject.getString("teacher_id"));
					itemData.put("teacherName", dataObject.getString("teacher_name"));
					itemData.put("phone", dataObject.getString("phone"));
					itemData.put("email", dataObject.getString("email"));
					itemData.put("nickName", dataObject.getString("nick_name"));
					itemData.put("trueName", dataObject.getString("true_name"));
					// This applies the same "000" scaling used for teacher list rows.
					itemData.put("lastLoginTime", ParamUtil.parseDateTime(dataObject.getString("last_login_time") + "000"));
					itemData.put("teacherPic", dataObject.getString("teacher_pic"));
					itemData.put("className", dataObject.getString("class_name"));
					// The map key "description" is read from the response field
					// "teacher_description", not from a field named description.
					itemData.put("description", dataObject.getString("teacher_description"));
					List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
					JSONArray imageArray = dataObject.getJSONArray("images");
					if(imageArray!=null){
						for (int k = 0; k < imageArray.size(); k++) {
							JSONObject image = imageArray.getJSONObject(k);
							Map<String, Object> imageItem = new HashMap<String, Object>();
							imageItem.put("imageId", image.getString("image_id"));
							imageItem.put("title", image.getString("title"));
							imageItem.put("filePath", image.getString("file_path"));
							imageList.add(imageItem);
						}
					}
					// This is the same image mapping as queryTeacherList, applied to the single
					// "datas" object.
					itemData.put("imageList", imageList);
				}
			}
			tTeacher.setMsg(msg);
			tTeacher.setCode(tmpCode);
			// data is not set on this path.
			tTeacher.setMap(itemData);
			tTeacher.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTeacher;
	}
	
	/**
	 * 修改密码
	 * @param token 用户标识
	 */
	public static TTeacher passwordTeacher(String token, String oriPassword, String newPassword, String confirmPassword){
		// Sends the three password strings under o_p, n_p and c_p, and reads back only the status
		// fields.
		TTeacher tTeacher = new TTeacher();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("o_p", oriPassword));
			params.add(new BasicNameValuePair("n_p", newPassword));
			params.add(new BasicNameValuePair("c_p", confirmPassword));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/updatePass", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			// data and map are empty collections that hold no response content.
			tTeacher.setMsg(msg);
			tTeacher.setCode(tmpCode);
			tTeacher.setData(tmpData);
			tTeacher.setLogin(login);
			tTeacher.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTeacher;
	}
	
	/**
	 * 添加老师信息
	 * @param token 用户标识
	 */
	public static TTeacher addTeacher(String token, String name, String password, String email, String schoolId, String phone, String nickName,
			String trueName, String birthdayMonth, String birthdayDay, String images){
		// Sends the teacher fields as one form post under the short keys shown, and reads back
		// only the status fields.
		TTeacher tTeacher = new TTeacher();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("pass", password));
			params.add(new BasicNameValuePair("mail", email));
			params.add(new BasicNameValuePair("s_id", schoolId));
			// "c_id" is always sent as "0" and is not taken from any parameter.
			params.add(new BasicNameValuePair("c_id", "0"));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("nick_name", nickName));
			params.add(new BasicNameValuePair("true_name", trueName));
			params.add(new BasicNameValuePair("birthday_m", birthdayMonth));
			params.add(new BasicNameValuePair("birthday_d", birthdayDay));
			// images is passed through as a single string, unchanged.
			params.add(new BasicNameValuePair("images", images));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Teacher/addTeacherInfo", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"", -1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			// As in passwordTeacher, data and map are always empty, and success shows only in the
			// code and msg values.
			tTeacher.setMsg(msg);
			tTeacher.setCode(tmpCode);
			tTeacher.setData(tmpData);
			tTeacher.setLogin(login);
			tTeacher.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tTeacher;
	}
}
