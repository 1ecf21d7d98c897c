package com.elberen.tebaknada.serv;

import org.apache.http.NameValuePair;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Talks to the update server.
 */
public class JSON_Handler {

	/**
	 * Posts params form-encoded to url and returns the response body, or null when the request
	 * fails. The body is returned as it comes; callers parse it.
	 */
	public String postDataOnServer(String url, List<NameValuePair> params) throws JSONException {
		try {
			String form = "";
			for (NameValuePair p : params) {
				if (form.length() > 0) {
					form += "&";
				}
				form += URLEncoder.encode(p.getName(), "UTF-8") + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
			}

			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();

			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DownloadTask.copy(in, body);
			in.close();
			con.disconnect();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
