/*
 * Wraps the parent-account endpoints of the remote service: password change, profile read and
 * edit, a ranked list of parents with a times count, and child age. Each static method posts form
 * pairs, parses the JSON reply with fastjson and returns a new TPatriarch with code, msg and login
 * copied from the reply. It also fills data for list replies or map for single records. Values are
 * assigned only after parsing completes, so on any exception the returned object has a null code
 * and no payload. Payload fields are read only when the reply code is 200.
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
 * 家长信息
 */
public class TPatriarch {

	/**
	 * Reply status. It is parsed with -1 as the default argument and is null if the call threw
	 * before the setters ran.
	 */
	private Integer code;
	private String msg;
	/**
	 * data holds the ranking list and map holds single records. Methods that read no payload set
	 * both to empty containers on success.
	 */
	private List<Map<String, Object>> data;
	/**
	 * No method in this class assigns hasMore or pageTotal, so they stay false and null unless a
	 * caller sets them.
	 */
	private boolean hasMore;
	private Integer pageTotal;
	private String login;
	private Map<String,Object> map;
	/**
	 * @return code
	 */
	public Integer getCode() {
		return code;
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
	 * @return hasMore
	 */
	public boolean isHasMore() {
		return hasMore;
	}
	/**
	 * @param hasMore 要设置的 hasMore
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	/**
	 * @return pageTotal
	 */
	public Integer getPageTotal() {
		return pageTotal;
	}
	/**
	 * @param pageTotal 要设置的 pageTotal
	 */
	public void setPageTotal(Integer pageTotal) {
		this.pageTotal = pageTotal;
	}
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
	public Map<String, Object> getMap() {
		return map;
	}
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
	
	/**
	 * 修改家长密码
	 * @param token  
	 * @param oriPassword 原密码
	 * @param newPassword 新密码
	 * @param confirmPassword 确认密码
	 */
	public static TPatriarch passwordPatriarch(String token, String oriPassword, String newPassword, String confirmPassword){
		// The three passwords are sent as o_p, n_p and c_p. No check that newPassword equals
		// confirmPassword is made before the request is sent.
		TPatriarch result = new TPatriarch();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			nvpList.add(new BasicNameValuePair("o_p", oriPassword));
			nvpList.add(new BasicNameValuePair("n_p", newPassword));
			nvpList.add(new BasicNameValuePair("c_p", confirmPassword));
			
			String url = "http://203.0.113.10/mobile/Patriarch/updatePass";
			String json = HttpClientHelper.doPost(url, nvpList);
			
			JSONObject jObj = JSONObject.parseObject(json);
			
			// A missing code concatenates to "null" before parsing, and -1 is passed as the
			// default.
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
	 * Reads one parent's profile into map. data is never set here, so it stays null.
	 */
	public static TPatriarch queryPatriarch(String token, String id){
		TPatriarch result = new TPatriarch();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			nvpList.add(new BasicNameValuePair("id", id));

			String url = "http://203.0.113.10/mobile/patriarch/patriarchInfo";
			String json = HttpClientHelper.doPost(url, nvpList);
			
			
			JSONObject jObj = JSONObject.parseObject(json);
			
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			// map starts empty and stays empty unless the code is 200 and "datas" is a JSON
			// object.
			Map<String, Object> map = new HashMap<String, Object>();
			
			if (code.equals(200)) {
				JSONObject jObj2 = jObj.getJSONObject("datas");
				if (jObj2 != null) {
					map.put("patriarchId", jObj2.getString("patriarch_id"));
					map.put("patriarchName", jObj2.getString("patriarch_name"));
					map.put("phone", jObj2.getString("phone"));
					map.put("email", jObj2.getString("email"));
					map.put("nickName", jObj2.getString("nick_name"));
					map.put("trueName", jObj2.getString("true_name"));
					// 秒级时间戳补成毫秒
					map.put("lastLoginTime", ParamUtil.parseDateTime(jObj2.getString("last_login_time") + "000"));
					map.put("status", jObj2.getString("status"));
					map.put("classId", jObj2.getString("class_id"));
					map.put("className", jObj2.getString("class_name"));
					// Month, day and the birthday field are kept as separate strings and copied
					// from the reply without conversion.
					map.put("birthdayMonth", jObj2.getString("birthday_m"));
					map.put("birthdayDay", jObj2.getString("birthday_d"));
					map.put("birthday", jObj2.getString("birthday"));
					map.put("patriarchPic", jObj2.getString("patriarch_pic"));
					map.put("description", jObj2.getString("patriarch_description"));
					
					// Dependents are stored under "imageList", with dependents_id mapped to
					// imageId and dependents_pic mapped to filePath. These are the same keys the
					// notice images use, but without a title, and the list is empty when the reply
					// has no dependents.
					List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
					JSONArray jArray2 = jObj2.getJSONArray("dependents");
					if (jArray2 != null) {
						for (int z = 0; z < jArray2.size(); z++) {
							JSONObject jObj3 = jArray2.getJSONObject(z);
							Map<String, Object> map2 = new HashMap<String, Object>();
							map2.put("imageId", jObj3.getString("dependents_id"));
							map2.put("filePath", jObj3.getString("dependents_pic"));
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
	 * 保存修改信息
	 * @param token 
	 * @param mail 邮箱
	 * @param phone 电话
	 * @param trueName 真实姓名
	 * @param birthdayM 生日月
	 * @param birthdayD 生日日
	 * @param birthday 生日年
	 * @param description 描述
	 */
	public static TPatriarch editPatriarch(String token, String mail, String phone, String trueName,
			String birthdayM, String birthdayD, String birthday, String description){
		// Sends the email under the form name "mail", even though the profile read returns it as
		// "email". The birthday parts go as birthday_m, birthday_d and birthday.
		TPatriarch result = new TPatriarch();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			nvpList.add(new BasicNameValuePair("mail", mail));
			nvpList.add(new BasicNameValuePair("phone", phone));
			nvpList.add(new BasicNameValuePair("true_name", trueName));
			nvpList.add(new BasicNameValuePair("birthday_m", birthdayM));
			nvpList.add(new BasicNameValuePair("birthday_d", birthdayD));
			nvpList.add(new BasicNameValuePair("birthday", birthday));
			nvpList.add(new BasicNameValuePair("description", description));
			
			System.out.println("birthday_m" + birthdayM);
			System.out.println("birthday_d" + birthdayD);
			System.out.println("birthday" + birthday);
			
			String url = "http://203.0.113.10/mobile/Patriarch/editPatriarchInfo";
			String json = HttpClientHelper.doPost(url, nvpList);
			
			JSONObject jObj = JSONObject.parseObject(json);
			
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			// The reply payload is not parsed, so on success data and map are empty containers.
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
	 * 查询家长排名
	 * @param token
	 */
	public static TPatriarch queryPatriarchRanking(String token){
		// Each ranking entry is keyed patriarchId, trueName, times and patriarchPic, kept as
		// strings in reply order. map is never set and stays null.
		TPatriarch result = new TPatriarch();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));

			String url = "http://203.0.113.10/mobile/Patriarch/getSignOrder";
			String json = HttpClientHelper.doPost(url, nvpList);
			
			JSONObject jObj = JSONObject.parseObject(json);
			
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			
			if (code.equals(200)) {
				// An absent "datas" array, or a code other than 200, leaves data as an empty list
				// rather than null.
				JSONArray jArray = jObj.getJSONArray("datas");
				if (jArray != null) {
					for (int i = 0; i < jArray.size(); i++) {
						JSONObject jObj2 = jArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("patriarchId", jObj2.getString("patriarch_id"));
						map.put("trueName", jObj2.getString("true_name"));
						map.put("times", jObj2.getString("times"));
						map.put("patriarchPic", jObj2.getString("patriarch_pic"));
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
	
	/**
	 * 取小孩的岁数
	 * @param token 
	 */
	public static TPatriarch queryPatriarchChildAge(String token){
		// Reads only "age" from the "datas" object, as a string, into map. data is set to an empty
		// list.
		TPatriarch result = new TPatriarch();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			
			String url = "http://203.0.113.10/mobile/Patriarch/getChildAge";
			String json = HttpClientHelper.doPost(url, nvpList);
			
			JSONObject jObj = JSONObject.parseObject(json);
			
			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
			Map<String, Object> map = new HashMap<String, Object>();
			
			if (code.equals(200)) {
				JSONObject jObj2 = jObj.getJSONObject("datas");
				if (jObj2 != null) {
					// When the code is not 200 or "datas" is missing, map has no "age" key, so a
					// lookup returns null.
					map.put("age", jObj2.getString("age"));
				}
			}
			
			result.setMsg(msg);
			result.setCode(code);
			result.setData(data);
			result.setMap(map);
			result.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
