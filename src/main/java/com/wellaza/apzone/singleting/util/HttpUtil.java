/*
 * Sends GET, POST and HEAD requests through the HttpClient and User-Agent of MyApplication and
 * returns the body as a UTF-8 string, or the response headers. The public methods build the
 * request, executeForString checks the status and reads the body, and execute sets the User-Agent
 * and runs the request. Network, status and URL errors end in null rather than in an exception.
 */
package com.wellaza.apzone.singleting.util;

import android.content.Context;

import com.wellaza.apzone.singleting.MyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 通过MyApplication共享的HttpClient发送请求。
 * 请求失败或返回非2xx状态时结果为null。
 */
public class HttpUtil {

	private static final String CHARSET = "UTF-8";

	private Context mContext;

	public HttpUtil(Context context) {
		mContext = context;
	}

	public String executeGet(String url) {
		return executeGet(url, null);
	}

	/**
	 * @param params 作为查询参数(URL编码)附加到url后，值为null的参数不发送
	 */
	public String executeGet(String url, Map<String, String> params) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			// Uses '?' unless url already has a query, then '&', e.g. "a?x=1" with {y: "b c"}
			// becomes "a?x=1&y=b+c".
			char separator = url.indexOf('?') < 0 ? '?' : '&';
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Entries with a null key or value are skipped, and the separator changes only
					// after a pair has been written.
					if (entry.getKey() == null || entry.getValue() == null) {
						continue;
					}
					sb.append(separator)
							.append(URLEncoder.encode(entry.getKey(), CHARSET))
							.append('=')
							.append(URLEncoder.encode(entry.getValue(), CHARSET));
					separator = '&';
				}
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
		try {
			// HttpGet throws IllegalArgumentException for a malformed URI, e.g. one containing
			// spaces.
			return executeForString(new HttpGet(sb.toString()));
		} catch (IllegalArgumentException e) {
			Logger.log("无效的url：" + sb + Logger.getLineInfo());
			return null;
		}
	}

	public String executePost(String url, HashMap<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The form field order follows the map's iteration order, which a HashMap does not
				// fix.
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return executePost(url, pairs);
	}

	/**
	 * 参数以表单(application/x-www-form-urlencoded, UTF-8)提交
	 */
	public String executePost(String url, List<NameValuePair> params) {
		if (url == null) {
			return null;
		}
		try {
			HttpPost post = new HttpPost(url);
			if (params != null) {
				// Without params the POST is sent with no body.
				post.setEntity(new UrlEncodedFormEntity(params, CHARSET));
			}
			return executeForString(post);
		} catch (IllegalArgumentException e) {
			Logger.log("无效的url：" + url + Logger.getLineInfo());
		} catch (UnsupportedEncodingException e) {
			Logger.log("参数编码失败：" + e.getMessage() + Logger.getLineInfo());
		}
		return null;
	}

	/**
	 * @return 响应头，失败或非2xx时为null
	 */
	public Header[] executeHead(String url) {
		if (url == null) {
			return null;
		}
		try {
			HttpHead head = new HttpHead(url);
			HttpResponse response = execute(head);
			if (response == null) {
				return null;
			}
			// The entity is consumed so the shared client's connection is released before
			// returning.
			EntityUtils.consume(response.getEntity());
			return isSuccess(response) ? response.getAllHeaders() : null;
		} catch (IllegalArgumentException e) {
			Logger.log("无效的url：" + url + Logger.getLineInfo());
		} catch (IOException e) {
			Logger.log("HEAD请求失败：" + e.getMessage() + Logger.getLineInfo());
		}
		return null;
	}

	private String executeForString(HttpUriRequest request) {
		HttpResponse response = execute(request);
		if (response == null) {
			return null;
		}
		try {
			if (!isSuccess(response)) {
				Logger.log(request.getURI() + " 返回 " + response.getStatusLine().getStatusCode()
						+ Logger.getLineInfo());
				// Consumed even on failure so the connection goes back to the shared client.
				EntityUtils.consume(response.getEntity());
				return null;
			}
			// A success without a body gives an empty string rather than null, so callers can tell
			// it apart from failure.
			return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), CHARSET);
		} catch (IOException e) {
			Logger.log("读取响应失败：" + e.getMessage() + Logger.getLineInfo());
			// Aborting drops a connection that was left half-read.
			request.abort();
			return null;
		}
	}

	/**
	 * @return 响应，网络异常时为null(请求已中止)
	 */
	private HttpResponse execute(HttpUriRequest request) {
		MyApplication app = getApplication();
		request.setHeader("User-Agent", app.getUserAgent());
		HttpClient client = app.getHttpClient();
		try {
			return client.execute(request);
		} catch (IOException e) {
			Logger.log("请求失败：" + request.getURI() + " " + e.getMessage() + Logger.getLineInfo());
		} catch (RuntimeException e) {
			Logger.log("请求失败：" + request.getURI() + " " + e + Logger.getLineInfo());
		}
		// Reached only after an exception; aborting releases the connection.
		request.abort();
		return null;
	}

	private MyApplication getApplication() {
		// Uses the context's application, falling back to MyApplication.getInstance when context
		// is null or its application is another type.
		if (mContext != null && mContext.getApplicationContext() instanceof MyApplication) {
			return (MyApplication) mContext.getApplicationContext();
		}
		return MyApplication.getInstance();
	}

	private static boolean isSuccess(HttpResponse response) {
		int code = response.getStatusLine().getStatusCode();
		// Any 2xx status counts as success, e.g. 204.
		return code >= 200 && code < 300;
	}
}
