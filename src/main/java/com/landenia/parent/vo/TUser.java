/*
 * Calls the server's login and sign endpoints and wraps each JSON reply in a TUser holding the
 * numeric code, error, message and a flat map of fields. checkLogin and checkPatriarchLogin post
 * the username and password with a fixed client value. On code 200 they copy the nested info
 * object's snake_case keys into camelCase map keys. sign posts a token instead and keeps the login
 * field. Each static method builds a fresh TUser, fills it only after the whole reply has been
 * read, and returns it even when the call fails.
 */
package com.landenia.parent.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 类型名称：登录
 * 
 */
public class TUser {
	/**
	 * Reply status from the JSON code key; 200 is the only value that makes the login methods fill
	 * data.
	 */
	private Integer code;
	/**
	 * Flat map of reply fields; an empty map, not null, whenever the reply was read but the code
	 * was not 200.
	 */
	private Map<String, Object> data;
	/**
	 * Set only by the two login methods; sign leaves it null.
	 */
	private Integer error;
	/**
	 * Set only by sign, from the reply's login key.
	 */
	private String login;
	private String msg;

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

	public Integer getError() {
		return error;
	}

	public void setError(Integer error) {
		this.error = error;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
	
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * 教师登录
	 * 
	 * @return
	 */
	public static TUser checkLogin(String userName,String password) {
		// Created before the try so a TUser is always returned; on any exception every field stays
		// null because the setters run last.
		TUser login = new TUser();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("client", "android"));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/login", params);
			JSONObject object = JSONObject.parseObject(currentData);
			// The Integer is turned into a string and reparsed so ParamUtil can apply the -1
			// fallback.
			Integer tmpCode = ParamUtil.parseInteger(""
					+ object.getInteger("code"), -1);
			Integer tmpError= ParamUtil.parseInteger(""
					+ object.getInteger("error"), -1);
			String msg = ParamUtil.parseString((object.getString("msg")));
			Map<String, Object> tmpData = new HashMap<String, Object>();
			// A reply with code 200 and a datas object yields token plus the teacher fields; any
			// other code yields an empty map with msg and error still set.
			if (tmpCode.equals(200)) {
				JSONObject item = object.getJSONObject("datas");
				// Only datas is checked for null; if teacher_info is absent, info.getString
				// throws, the catch takes over, and every field of the result stays null.
				if(item != null){
					tmpData.put("token", item.getString("token"));
					JSONObject info = item.getJSONObject("teacher_info");
					tmpData.put("teacherId",info.getString("teacher_id"));
					tmpData.put("teacherName",info.getString("teacher_name"));
					tmpData.put("password",info.getString("password"));
					tmpData.put("lastLoginTime",info.getString("last_login_time"));
					tmpData.put("lastLoginIp",info.getString("last_login_ip"));
					tmpData.put("loginCount",info.getString("login_count"));
					tmpData.put("email",info.getString("email"));
					tmpData.put("createTime",info.getString("create_time"));
					tmpData.put("updateTime",info.getString("update_time"));
					tmpData.put("status",info.getString("status"));
					tmpData.put("schoolId",info.getString("school_id"));
					tmpData.put("schoolName",info.getString("school_name"));
					tmpData.put("authority",info.getString("authority"));
					tmpData.put("classId",info.getString("class_id"));
					tmpData.put("phone",info.getString("phone"));
					tmpData.put("nickName",info.getString("nick_name"));
					tmpData.put("trueName",info.getString("true_name"));
					tmpData.put("birthdayMonth",info.getString("birthday_m"));
					tmpData.put("birthdayDay",info.getString("birthday_d"));
					tmpData.put("teacherPic",info.getString("teacher_pic"));
				}
			}
			// Setters run only after every read succeeded, so callers see either a filled object
			// or one with all fields null.
			login.setMsg(msg);
			login.setError(tmpError);
			login.setCode(tmpCode);
			login.setData(tmpData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return login;
	}

	/**
	 * 登陆
	 * 
	 * @return
	 */
	public static TUser checkPatriarchLogin(String userName,String password) {
		// Same flow as checkLogin against the parent login endpoint, reading patriarch_info and
		// storing patriarch keys.
		TUser login = new TUser();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("client", "android"));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchLogin", params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(""
					+ object.getInteger("code"), -1);
			Integer tmpError= ParamUtil.parseInteger(""
					+ object.getInteger("error"), -1);
			String msg = ParamUtil.parseString((object.getString("msg")));
			Map<String, Object> tmpData = new HashMap<String, Object>();
			if (tmpCode.equals(200)) {
				JSONObject item = object.getJSONObject("datas");
				if(item != null){
					tmpData.put("token", item.getString("token"));
					JSONObject info = item.getJSONObject("patriarch_info");
					tmpData.put("patriarchId",info.getString("patriarch_id"));
					tmpData.put("patriarchName",info.getString("patriarch_name"));
					tmpData.put("password",info.getString("password"));
					tmpData.put("lastLoginTime",info.getString("last_login_time"));
					tmpData.put("lastLoginIp",info.getString("last_login_ip"));
					tmpData.put("loginCount",info.getString("login_count"));
					tmpData.put("email",info.getString("email"));
					tmpData.put("createTime",info.getString("create_time"));
					tmpData.put("updateTime",info.getString("update_time"));
					tmpData.put("status",info.getString("status"));
					tmpData.put("schoolId",info.getString("school_id"));
					tmpData.put("schoolName",info.getString("school_name"));
					tmpData.put("authority",info.getString("authority"));
					tmpData.put("classId",info.getString("class_id"));
					tmpData.put("phone",info.getString("phone"));
					tmpData.put("nickName",info.getString("nick_name"));
					tmpData.put("trueName",info.getString("true_name"));
					tmpData.put("birthdayMonth",info.getString("birthday_m"));
					tmpData.put("birthdayDay",info.getString("birthday_d"));
					// Parent replies carry a full birthday value besides the month and day parts.
					tmpData.put("birthday",info.getString("birthday"));
					tmpData.put("patriarchPic",info.getString("patriarch_pic"));
					tmpData.put("description",info.getString("patriarch_description"));
				
				}
			}
			login.setMsg(msg);
			login.setError(tmpError);
			login.setCode(tmpCode);
			login.setData(tmpData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return login;
	}
	
	
	/**
	 * 签到
	 * 
	 * @return
	 */
	public static TUser sign(String token) {
		// Reads no datas object, so data is always an empty map and error is never set.
		TUser user = new TUser();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			String currentData = HttpClientHelper.doPost("http://203.0.113.10/mobile/Patriarch/sign", params);
			JSONObject object=JSONObject.parseObject(currentData);
			Integer     tmpCode= ParamUtil.parseInteger(""+object.getInteger("code"), -1);  
			String msg= ParamUtil.parseString((object.getString("msg")));
			String login= ParamUtil.parseString((object.getString("login")));
			Map<String, Object> mapData=new HashMap<String, Object>();
			user.setMsg(msg);
			user.setCode(tmpCode);
			user.setLogin(login);
			user.setData(mapData);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return user;
	}

}
