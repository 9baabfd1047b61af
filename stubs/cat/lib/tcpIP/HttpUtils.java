// Stand-in for the maker's utility library cat.lib (not to be had): HTTP through the JDK's
// HttpURLConnection. A failed request hands back a null connection and keeps the failure in error.
package cat.lib.tcpIP;

import cat.lib.errors.ErrorEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtils {

	public static final int METHOD_POST = 1;

	public static String encodeParams(Map<String, Object> params){
		StringBuilder res = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (res.length() > 0) res.append('&');
			res.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=');
			res.append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
		}
		return res.toString();
	}

	/** Envia la peticio (METHOD_POST envia params com a formulari) i espera la resposta. */
	public static HttpURLConnection requestUrlConnection(String url, int method, String params, String contentType, String sessionId, int timeout, ErrorEx error){
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			if (sessionId != null) con.setRequestProperty("Cookie", sessionId);
			if (method == METHOD_POST) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType != null ? contentType : "application/x-www-form-urlencoded");
				try (OutputStream out = con.getOutputStream()) {
					out.write(params.getBytes(StandardCharsets.UTF_8));
				}
			}
			con.getResponseCode();
		} catch (IOException e) {
			error.setError("HTTP_ERROR", "URL: " + url, "EXCEPTION: " + e);
			if (con != null) con.disconnect();
			con = null;
		}
		return con;
	}

	/** La cookie de sessio que envia el servidor, sense els atributs. */
	public static String getSessionId(HttpURLConnection con){
		String cookie = con == null ? null : con.getHeaderField("Set-Cookie");
		return cookie == null ? null : cookie.split(";")[0];
	}

	public static InputStream getInputStream(HttpURLConnection con, String url, ErrorEx error){
		if (con == null) return null;
		try {
			return con.getInputStream();
		} catch (IOException e) {
			error.setError("HTTP_ERROR", "URL: " + url, "EXCEPTION: " + e);
			return null;
		}
	}

	public static void disconnect(HttpURLConnection con, ErrorEx error){
		if (con != null) con.disconnect();
	}
}
