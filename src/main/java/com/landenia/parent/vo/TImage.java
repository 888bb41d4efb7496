/*
 * Uploads and deletes images. The public upload methods differ only in endpoint: single files go
 * through uploadFile, bitmaps through uploadBitmap, which JPEG-encodes them in memory, and
 * uploadCommunicationImage sends several files in one request. All of them build a multipart
 * entity with a token part and hand it to upload, which sends it via HttpClientHelper.doData and
 * reads datas back as a list of imageId and filePath maps. Deletions go through remove, a plain
 * form post that reads only code, msg and login. Every path catches its own exceptions, so callers
 * always get a TImage, possibly with every field null.
 */
package com.landenia.parent.vo;

import android.frame.http.HttpClientHelper;
import android.frame.util.ParamUtil;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * 图片上传与删除
 */
public class TImage {

	private Integer code;
	private String msg;
	private String login;
	/**
	 * For uploads, one map per stored image with imageId and filePath; remove sets it to an empty
	 * list.
	 */
	private List<Map<String, Object>> data;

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

	public static TImage uploadTeacherImage(String token, File file){
		return uploadFile("http://203.0.113.10/mobile/Image/teacherImage", token, file);
	}

	public static TImage uploadNewsImage(String token, File file){
		return uploadFile("http://203.0.113.10/mobile/Image/newsImage", token, file);
	}

	public static TImage uploadClassImage(String token, File file){
		return uploadFile("http://203.0.113.10/mobile/Image/classImage", token, file);
	}

	public static TImage uploadRecipesImage(String token, File file){
		return uploadFile("http://203.0.113.10/mobile/Image/recipesImage", token, file);
	}

	public static TImage uploadNoticeImage(String token, File file){
		return uploadFile("http://203.0.113.10/mobile/Image/noticeImage", token, file);
	}

	public static TImage uploadCourseImage(String token, File file){
		return uploadFile("http://203.0.113.10/mobile/Image/courseImage", token, file);
	}

	/**
	 * 圈子图片，多个文件一次上传
	 */
	public static TImage uploadCommunicationImage(String token, List<File> fileList){
		TImage result = new TImage();
		try {
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addPart("token", new StringBody(token));
			// Every file goes under the same part name file[]. An empty list sends only the token,
			// and a null list throws, which returns the unset instance.
			for (File file : fileList) {
				multipartEntity.addPart("file[]", new FileBody(file));
			}
			// The result is replaced by upload's return; an exception while building the parts
			// leaves the fresh instance with null fields.
			result = upload("http://203.0.113.10/mobile/Image/circleImage", multipartEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 家长头像
	 */
	public static TImage uploadUserAvatar(String token, Bitmap bitmap){
		return uploadBitmap("http://203.0.113.10/mobile/Image/patriarchAvatar", token, bitmap);
	}

	/**
	 * 孩子照片
	 */
	public static TImage uploadDependentsAvatar(String token, Bitmap bitmap){
		return uploadBitmap("http://203.0.113.10/mobile/Image/dependentsImage", token, bitmap);
	}

	public static TImage removeCourseImage(String token, String courseId, String imageId){
		return remove("http://203.0.113.10/mobile/Image/delCourseImage", token, courseId, imageId);
	}

	public static TImage removeNewsImage(String token, String newsId, String imageId){
		return remove("http://203.0.113.10/mobile/Image/delNewsImage", token, newsId, imageId);
	}

	public static TImage removeNoticeImage(String token, String noticeId, String imageId){
		return remove("http://203.0.113.10/mobile/Image/delNoticeImage", token, noticeId, imageId);
	}

	public static TImage removeRecipesImage(String token, String recipesId, String imageId){
		return remove("http://203.0.113.10/mobile/Image/delRecipesImage", token, recipesId, imageId);
	}

	public static TImage removeClassImage(String token, String classId, String imageId){
		return remove("http://203.0.113.10/mobile/Image/delClassImage", token, classId, imageId);
	}

	public static TImage removeDependentsImage(String token, String imageId){
		// Passes a null id so that remove leaves out the id parameter entirely.
		return remove("http://203.0.113.10/mobile/Image/delDependentsImage", token, null, imageId);
	}

	private static TImage uploadFile(String url, String token, File file){
		TImage result = new TImage();
		try {
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addPart("token", new StringBody(token));
			// Single uploads name the part file, unlike the file[] parts of the multi-file upload.
			multipartEntity.addPart("file", new FileBody(file));
			result = upload(url, multipartEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 位图按 JPEG 上传
	private static TImage uploadBitmap(String url, String token, Bitmap bitmap){
		TImage result = new TImage();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 100 keeps full JPEG quality; the whole encoded image is held in the stream,
			// and toByteArray makes a second copy.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addPart("token", new StringBody(token));
			// The part is always named avatar.jpg, whichever endpoint is used, including the
			// child-photo upload.
			multipartEntity.addPart("file", new ByteArrayBody(out.toByteArray(), "avatar.jpg"));
			result = upload(url, multipartEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static TImage upload(String url, MultipartEntity multipartEntity){
		TImage result = new TImage();
		try {
			// doData sends the multipart entity, whereas remove uses doPost with form pairs.
			String json = HttpClientHelper.doData(url, multipartEntity);

			JSONObject jObj = JSONObject.parseObject(json);

			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));
			List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();

			// datas is read only for code 200; otherwise data stays an empty list while msg and
			// login are kept.
			if (code.equals(200)) {
				JSONArray jArray = jObj.getJSONArray("datas");
				if (jArray != null) {
					for (int i = 0; i < jArray.size(); i++) {
						JSONObject jObj2 = jArray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("imageId", jObj2.getString("image_id"));
						map.put("filePath", jObj2.getString("file_path"));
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

	// id 为图片所属记录，孩子照片不带 id
	private static TImage remove(String url, String token, String id, String imageId){
		TImage result = new TImage();
		try {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			nvpList.add(new BasicNameValuePair("token", token));
			if (id != null) {
				nvpList.add(new BasicNameValuePair("id", id));
			}
			// image_id is always added, after the optional id.
			nvpList.add(new BasicNameValuePair("image_id", imageId));

			String json = HttpClientHelper.doPost(url, nvpList);

			JSONObject jObj = JSONObject.parseObject(json);

			Integer code = ParamUtil.parseInteger(jObj.getInteger("code") + "", -1);
			String msg = ParamUtil.parseString(jObj.getString("msg"));
			String login = ParamUtil.parseString(jObj.getString("login"));

			result.setMsg(msg);
			result.setCode(code);
			// Deletion replies carry no payload, so data is set to an empty list to keep getData
			// non-null after a successful parse.
			result.setData(new ArrayList<Map<String,Object>>());
			result.setLogin(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
