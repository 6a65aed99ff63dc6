/*
 * Builds a UTF-8 url-encoded form body from a map, POSTs it to the given URL, and returns the
 * whole response body as UTF-8 text.
 */
package com.ai;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AiContacts {

	/**
	 * 以表单(UTF-8)POST参数,返回响应内容
	 * @param url
	 * @param params
	 * @throws Exception
	 */
	public static String parsePost(String url, Map<String, String> params) throws Exception {
		// Pairs are joined with & in the map's iteration order, so an empty map sends an empty
		// body.
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append("&");
			}
			// Key and value are encoded separately, so an = or & inside either one cannot split a
			// pair; a null key or value is not skipped.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The body is written and its stream closed before the response is requested.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws an IOException here for error statuses such as 401, so callers
		// get an exception instead of an error body.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
