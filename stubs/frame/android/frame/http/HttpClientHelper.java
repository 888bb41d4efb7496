// Stand-in for the "android.frame" library (a small working replacement written for this project).
package android.frame.http;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP请求: through HttpURLConnection, so the JVM's proxy setting applies.
 */
public class HttpClientHelper {

	private static final String CHARSET = "UTF-8";

	/** POST of a UTF-8 url-encoded form. */
	public static String doPost(String url, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes(CHARSET));
		out.close();
		return readBody(conn);
	}

	/** GET with the params appended as a query string. */
	public static String doGet(String url, Map<String, String> params) throws IOException {
		StringBuilder full = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			char separator = url.indexOf('?') < 0 ? '?' : '&';
			for (Map.Entry<String, String> entry : params.entrySet()) {
				full.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
				separator = '&';
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(full.toString()).openConnection();
		conn.setRequestMethod("GET");
		return readBody(conn);
	}

	/** POST of a multipart entity (file uploads). */
	public static String doData(String url, MultipartEntity entity) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		entity.writeTo(out);
		out.close();
		return readBody(conn);
	}

	private static String encode(String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, CHARSET);
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), CHARSET);
		} finally {
			conn.disconnect();
		}
	}
}
