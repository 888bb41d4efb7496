/*
 * Each static method posts form parameters, always including a token, to one server endpoint. It
 * parses the JSON reply with fastjson and returns a new instance holding the reply's code, msg and
 * login fields plus any parsed records. The list queries fill data with one map per record and
 * rename the snake_case JSON keys to camelCase keys. The single-record query fills map instead,
 * and the write actions (posting, deleting, praising, commenting) return an empty list and an
 * empty map. Nested images, comments and likes become lists of maps stored inside each record. No
 * state is shared between calls, and because every setter runs after parsing, a thrown exception
 * leaves all fields at their defaults.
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
 * Instances only hold results. Callers get them from the static methods and should read getCode
 * before using data or map, because the parsing methods fill those only when the code equals 200.
 */
public class TCommunication {

	/**
	 * Value of the reply's login field, passed through ParamUtil.parseString in every method.
	 */
	private String login;
	/**
	 * Single-record result. queryCommunication puts the parsed record here, and the write methods
	 * and the total query set a new map. queryCommunicationList and queryUnreadCommunicationList
	 * never set it, so it stays null for them.
	 */
	private Map<String, Object> map;
	/**
	 * Reply code. The parsing methods read datas only when this equals exactly 200.
	 */
	private Integer code;
	/**
	 * Set only by queryCommunicationList, from page_total; every other method leaves it null.
	 */
	private Integer pageTotal;
	/**
	 * Set only by queryCommunicationList, from hasmore; false for every other method.
	 */
	private boolean hasMore;
	private String msg;
	/**
	 * List result, one map per record. Every method that reaches its setters stores a list here,
	 * empty or not, so null here means an exception was caught.
	 */
	private List<Map<String, Object>> data;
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
	 * Fetches one page of circle posts for the given type. The page number is sent as decimal text
	 * under p, and a null page is sent as "null" because of the string concatenation.
	 */
	public static TCommunication queryCommunicationList(String token, String type,Integer page){
		TCommunication communication = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("p", page+""));
			// The reply text goes straight to fastjson, and any failure in the request or the
			// parse jumps to the catch below.
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchCircle/circleList",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			// getInteger yields an Integer or null. Appending "" turns it into text such as "200"
			// or "null", which parseInteger reads with -1 as its second argument.
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			// These defaults are kept when the code is not 200: no more pages, a page total of 0
			// and an empty list.
			boolean isMore = false;
			Integer count = 0;
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			// Only the 200 branch reads the paging fields and datas. Any other code returns msg
			// and the code with the defaults above.
			if(tmpCode.equals(200)){
				// getBoolean returns a Boolean that is unboxed into isMore. A reply without
				// hasmore therefore throws here, and the catch leaves every field of the result
				// unset.
				isMore = object.getBoolean("hasmore");
				// page_total is read as a string, so either a JSON number or a quoted number
				// reaches parseInteger, with 0 as the second argument.
				count = ParamUtil.parseInteger(object.getString("page_total"),0);
				JSONArray dataArray = object.getJSONArray("datas");
				// A missing datas array gives an empty list rather than an error.
				if(dataArray!=null){
					for(int i=0;i<dataArray.size();i++){
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						// Each record copies the JSON fields under camelCase keys. Values stay the
						// strings the server sent, and absent keys are stored as null.
						itemData.put("circleId", item.getString("circle_id"));
						itemData.put("joinerId", item.getString("circle_joiner_id"));
						itemData.put("joinerNickName", item.getString("circle_joiner_nick_name"));
						itemData.put("joinerTrueName", item.getString("circle_joiner_true_name"));
						itemData.put("content", item.getString("circle_content"));
						// Appending "000" adds three digits, so a value of "1500" reaches
						// parseDateTime as "1500000". An absent field becomes "null000".
						itemData.put("addTime", ParamUtil.parseDateTime(item.getString("circle_add_time") + "000"));
						itemData.put("schoolId", item.getString("circle_school_id"));
						itemData.put("classId", item.getString("circle_class_id"));
						itemData.put("goodValue", item.getString("circle_good_value"));
						itemData.put("evalValue", item.getString("circle_eval_value"));
						itemData.put("joinerType", item.getString("circle_joiner_type"));
						itemData.put("goodEvalValue", item.getString("good_eval_value"));
						
						// joiner is used without a null check. One record without it throws, and
						// the catch drops the whole page, leaving data null.
						JSONObject joiner = item.getJSONObject("joiner");
						itemData.put("pic", joiner.getString("pic"));
						
						// Images, comments and likes each go into their own list. A missing array
						// yields an empty list, so readers can iterate without null checks.
						List<Map<String, Object>> imageList = new ArrayList<Map<String,Object>>();
						JSONArray imageArray = item.getJSONArray("images");
						if(imageArray!=null){
							for(int img=0;img<imageArray.size();img++){
								JSONObject image = imageArray.getJSONObject(img);
								Map<String, Object> imageItem = new HashMap<String, Object>();
								imageItem.put("imageId", image.getString("image_id"));
								imageItem.put("title", image.getString("title"));
								imageItem.put("filePath", image.getString("file_path"));
								imageList.add(imageItem);
							}
						}
						itemData.put("imageList", imageList);
						
						// Each comment keeps both sides of the exchange: the commenter's id and
						// type, the id and type stored under the to-joiner fields, and the from
						// and to text fields.
						List<Map<String, Object>> evalList = new ArrayList<Map<String,Object>>();
						JSONArray evalArray = item.getJSONArray("eval");
						if(evalArray!=null){
							for(int eval=0;eval<evalArray.size();eval++){
								JSONObject evalItem = evalArray.getJSONObject(eval);
								Map<String, Object> evalObject =new HashMap<String, Object>();
								evalObject.put("circleEvalId", evalItem.getString("circle_eval_id"));
								evalObject.put("circleId", evalItem.getString("circle_id"));
								evalObject.put("evalAddTime", ParamUtil.parseDateTime(evalItem.getString("circle_eval_add_time") + "000"));
								evalObject.put("evalJoinerId", evalItem.getString("circle_eval_joiner_id"));
								evalObject.put("evalJoinerType", evalItem.getString("circle_eval_joiner_type"));
								evalObject.put("evalToJoinerId", evalItem.getString("circle_eval_to_joiner_id"));
								evalObject.put("evalToJoinerType", evalItem.getString("circle_eval_to_joiner_type"));
								evalObject.put("evalContent", evalItem.getString("circle_eval_content"));
								evalObject.put("from", evalItem.getString("from"));
								evalObject.put("to", evalItem.getString("to"));
								evalList.add(evalObject);
							}
						}
						itemData.put("evalList", evalList);
						
						// Likes become small maps whose accountId is read from a field chosen by
						// accountType.
						List<Map<String, Object>> goodEvalList = new ArrayList<Map<String,Object>>();
						JSONArray goodEvalArray = item.getJSONArray("good_eval");
						if(goodEvalArray!=null){
							for(int goodEval=0;goodEval<goodEvalArray.size();goodEval++){
								JSONObject evalItem = goodEvalArray.getJSONObject(goodEval);
								Map<String, Object> evalObject =new HashMap<String, Object>();
								String accountType = ParamUtil.parseString(evalItem.getString("accountType"));
								String accountId = "";
								// Only the exact text "teacher" selects teacher_id. Any other
								// value, including an empty string, reads patriarch_id instead.
								if(accountType.equals("teacher")){
									accountId = evalItem.getString("teacher_id");
								}else{
									accountId = evalItem.getString("patriarch_id");
								}
								evalObject.put("accountId", accountId);
								evalObject.put("accountType", accountType);
								evalObject.put("nickName", evalItem.getString("nick_name"));
								evalObject.put("trueName", evalItem.getString("true_name"));
								goodEvalList.add(evalObject);
							}
						}
						itemData.put("goodEvalList", goodEvalList);
						tmpData.add(itemData);
					}
				}
			}
			// The setters run only after all parsing succeeds, so a caller never sees a
			// half-filled page.
			communication.setMsg(msg);
			communication.setCode(tmpCode);
			communication.setData(tmpData);
			communication.setLogin(login);
			communication.setHasMore(isMore);
			communication.setPageTotal(count);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return communication;
	}
	
	/**
	 * Fetches one post by id. The record goes into map, and data is left as an empty list.
	 */
	public static TCommunication queryCommunication(String token, String id){
		TCommunication communication = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("id", id));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchCircle/circleInfo",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			// This map is created before the 200 check, so a non-200 reply or a missing datas
			// object still yields an empty, non-null map.
			Map<String, Object> itemData = new HashMap<String, Object>();
			if(tmpCode.equals(200)){
				// Here datas is a single object, not the array used by the list query. Its fields
				// are copied under the same keys as each record of queryCommunicationList.
				JSONObject item = object.getJSONObject("datas");
				if(item!=null){
					
					itemData.put("circleId", item.getString("circle_id"));
					itemData.put("joinerId", item.getString("circle_joiner_id"));
					itemData.put("joinerNickName", item.getString("circle_joiner_nick_name"));
					itemData.put("joinerTrueName", item.getString("circle_joiner_true_name"));
					itemData.put("content", item.getString("circle_content"));
					itemData.put("addTime", ParamUtil.parseDateTime(item.getString("circle_add_time") + "000"));
					itemData.put("schoolId", item.getString("circle_school_id"));
					itemData.put("classId", item.getString("circle_class_id"));
					itemData.put("goodValue", item.getString("circle_good_value"));
					itemData.put("evalValue", item.getString("circle_eval_value"));
					itemData.put("joinerType", item.getString("circle_joiner_type"));
					itemData.put("goodEvalValue", item.getString("good_eval_value"));
					
					// As in the list query, a missing joiner throws, and the catch leaves the
					// result with all fields unset.
					JSONObject joiner = item.getJSONObject("joiner");
					itemData.put("pic", joiner.getString("pic"));
					
					List<Map<String, Object>> imageList = new ArrayList<Map<String,Object>>();
					JSONArray imageArray = item.getJSONArray("images");
					if(imageArray!=null){
						for(int img=0;img<imageArray.size();img++){
							JSONObject image = imageArray.getJSONObject(img);
							Map<String, Object> imageItem = new HashMap<String, Object>();
							imageItem.put("imageId", image.getString("image_id"));
							imageItem.put("title", image.getString("title"));
							imageItem.put("filePath", image.getString("file_path"));
							imageList.add(imageItem);
						}
					}
					itemData.put("imageList", imageList);
					
					List<Map<String, Object>> evalList = new ArrayList<Map<String,Object>>();
					JSONArray evalArray = item.getJSONArray("eval");
					if(evalArray!=null){
						for(int eval=0;eval<evalArray.size();eval++){
							JSONObject evalItem = evalArray.getJSONObject(eval);
							Map<String, Object> evalObject =new HashMap<String, Object>();
							evalObject.put("circleEvalId", evalItem.getString("circle_eval_id"));
							evalObject.put("circleId", evalItem.getString("circle_id"));
							evalObject.put("evalAddTime", ParamUtil.parseDateTime(evalItem.getString("circle_eval_add_time") + "000"));
							evalObject.put("evalJoinerId", evalItem.getString("circle_eval_joiner_id"));
							evalObject.put("evalJoinerType", evalItem.getString("circle_eval_joiner_type"));
							evalObject.put("evalToJoinerId", evalItem.getString("circle_eval_to_joiner_id"));
							evalObject.put("evalToJoinerType", evalItem.getString("circle_eval_to_joiner_type"));
							evalObject.put("evalContent", evalItem.getString("circle_eval_content"));
							evalObject.put("from", evalItem.getString("from"));
							evalObject.put("to", evalItem.getString("to"));
							evalList.add(evalObject);
						}
					}
					itemData.put("evalList", evalList);
					
					List<Map<String, Object>> goodEvalList = new ArrayList<Map<String,Object>>();
					JSONArray goodEvalArray = item.getJSONArray("good_eval");
					if(goodEvalArray!=null){
						for(int goodEval=0;goodEval<goodEvalArray.size();goodEval++){
							JSONObject evalItem = goodEvalArray.getJSONObject(goodEval);
							Map<String, Object> evalObject =new HashMap<String, Object>();
							String accountType = ParamUtil.parseString(evalItem.getString("accountType"));
							String accountId = "";
							if(accountType.equals("teacher")){
								accountId = evalItem.getString("teacher_id");
							}else{
								accountId = evalItem.getString("patriarch_id");
							}
							evalObject.put("accountId", accountId);
							evalObject.put("accountType", accountType);
							evalObject.put("nickName", evalItem.getString("nick_name"));
							evalObject.put("trueName", evalItem.getString("true_name"));
							goodEvalList.add(evalObject);
						}
					}
					itemData.put("goodEvalList", goodEvalList);
				}
			}
			communication.setMsg(msg);
			communication.setCode(tmpCode);
			communication.setData(tmpData);
			// map carries the record; data stays empty for this call.
			communication.setMap(itemData);
			communication.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return communication;
	}
	
	/**
	 * Creates a post. images is sent as one string in whatever form the caller built it, and only
	 * code, msg and login are read back.
	 */
	public static TCommunication addCommunication(String token, String type,String content,String images){
		TCommunication communication = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("type", type));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("images", images));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchCircle/addCircleInfo",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			// Nothing in the reply beyond code, msg and login is read. data and map get new empty
			// containers, so callers can read them without null checks.
			communication.setMsg(msg);
			communication.setCode(tmpCode);
			communication.setData(tmpData);
			communication.setLogin(login);
			communication.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return communication;
	}
	
	/**
	 * Deletes a post; the id is sent under the key c_id.
	 */
	public static TCommunication removeCommunication(String token, String id){
		TCommunication communication = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("c_id", id));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchCircle/delCircleInfo",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			communication.setMsg(msg);
			communication.setCode(tmpCode);
			communication.setData(tmpData);
			communication.setLogin(login);
			communication.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return communication;
	}
	
	/**
	 * Adds a like to the post whose id is sent under c_id. The id is also printed to standard
	 * output before the request.
	 */
	public static TCommunication okPraise(String token, String circleId){
		TCommunication communication = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("c_id", circleId));
			System.out.println("c_id: " + circleId);
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchCircle/goodEval",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			communication.setMsg(msg);
			communication.setCode(tmpCode);
			communication.setData(tmpData);
			communication.setLogin(login);
			communication.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return communication;
	}
	
	/**
	 * Withdraws a like. The given id is sent under g_id, while the console line labels it c_id.
	 */
	public static TCommunication canclePraise(String token, String circleId){
		TCommunication communication = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("g_id", circleId));
			System.out.println("c_id: " + circleId);
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchCircle/goodEvalCancle",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			communication.setMsg(msg);
			communication.setCode(tmpCode);
			communication.setData(tmpData);
			communication.setLogin(login);
			communication.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return communication;
	}
	
	/**
	 * Adds a comment to a post. joinId and joinType are sent as t_j_id and t_j_type, next to c_id
	 * and the comment text.
	 */
	public static TCommunication addCommunicationEval(String token, String circleId,String content,String joinId,String joinType){
		TCommunication communication = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("c_id", circleId));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("t_j_id", joinId));
			params.add(new BasicNameValuePair("t_j_type", joinType));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchCircle/circleEval",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			communication.setMsg(msg);
			communication.setCode(tmpCode);
			communication.setData(tmpData);
			communication.setLogin(login);
			communication.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return communication;
	}
	
	/**
	 * Deletes one comment, identified under c_e_id rather than by the post id.
	 */
	public static TCommunication removeCommunicationEval(String token, String circleEvalId){
		TCommunication communication = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("c_e_id", circleEvalId));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchCircle/delCircleEval",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			Map<String, Object> mapData = new HashMap<String, Object>();
			communication.setMsg(msg);
			communication.setCode(tmpCode);
			communication.setData(tmpData);
			communication.setLogin(login);
			communication.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return communication;
	}
	
	/**
	 * Lists unread comments. Each record flattens the comment fields and adds the picture and real
	 * name taken from the nested from object.
	 */
	public static TCommunication queryUnreadCommunicationList(String token){
		TCommunication communication = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchCircle/unreadCircleEval",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			// This method never sets map, so it stays null on this result.
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			if(tmpCode.equals(200)){
				JSONArray dataArray = object.getJSONArray("datas");
				if(dataArray!=null){
					for(int i=0;i<dataArray.size();i++){
						JSONObject item = dataArray.getJSONObject(i);
						Map<String, Object> itemData = new HashMap<String, Object>();
						itemData.put("evalId", item.getString("circle_eval_id"));
						itemData.put("circleId", item.getString("circle_id"));
						itemData.put("addTime", ParamUtil.parseDateTime(item.getString("circle_eval_add_time") + "000"));
						itemData.put("joinerId", item.getString("circle_eval_joiner_id"));
						itemData.put("joinerType", item.getString("circle_eval_joiner_type"));
						itemData.put("toJoinerId", item.getString("circle_eval_to_joiner_id"));
						itemData.put("toJoinerType", item.getString("circle_eval_to_joiner_type"));
						itemData.put("content", item.getString("circle_eval_content"));
						itemData.put("readState", item.getString("circle_eval_read_state"));
						// Every record gets the fixed type "from"; nothing in this method sets any
						// other value.
						itemData.put("type", "from");
						// from is used without a null check. A record without it throws, and the
						// catch returns a result with no fields set.
						JSONObject from = item.getJSONObject("from");
						itemData.put("pic", from.getString("pic"));
						itemData.put("trueName", from.getString("true_name"));
						tmpData.add(itemData);
					}
				}
			}
			communication.setMsg(msg);
			communication.setCode(tmpCode);
			communication.setData(tmpData);
			communication.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return communication;
	}
	
	/**
	 * Reads the unread comment count and returns it as text under the map key total.
	 */
	public static TCommunication queryUnreadCommunicationTotal(String token){
		TCommunication communication = new TCommunication();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			String currentData = HttpClientHelper.doPost(
					"http://203.0.113.10/mobile/PatriarchCircle/unreadCircleEvalQuantity",
					params);
			JSONObject object = JSONObject.parseObject(currentData);
			
			Integer tmpCode = ParamUtil.parseInteger(object.getInteger("code")+"",-1);
			String msg = ParamUtil.parseString(object.getString("msg"));
			String login = ParamUtil.parseString(object.getString("login"));
			List<Map<String, Object>> tmpData = new ArrayList<Map<String, Object>>();
			// Stays empty unless the code is 200, so callers must handle a missing total key.
			Map<String, Object> mapData = new HashMap<String, Object>();
			if(tmpCode.equals(200)){
				// Here datas is a number and takes the same text round trip as code: 3 becomes
				// "3", is parsed, and is stored back as "3". An absent value reaches parseInteger
				// as "null" with -1 as the second argument.
				Integer total = ParamUtil.parseInteger(object.getInteger("datas")+"",-1);
				mapData.put("total", total+"");
			}
			communication.setMsg(msg);
			communication.setCode(tmpCode);
			communication.setData(tmpData);
			communication.setLogin(login);
			communication.setMap(mapData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return communication;
	}
	
}
