/*
 * Finds a remote file's size with an HTTP HEAD request by reading its Content-Length header. It
 * returns -1 when the url is null, no headers come back or that header is absent.
 */
package com.wellaza.apzone.singleting.communication;

import android.content.Context;

import com.wellaza.apzone.singleting.util.HttpUtil;

import org.apache.http.Header;

/**
 * 请求工具：获取网络文件大小
 */
public class RequestBean {

	public static long netGetFileLength(String url, Context con) {
		long fileSize = -1;
		if (url != null) {
			HttpUtil hu = new HttpUtil(con);
			Header[] info = hu.executeHead(url);
			if (info != null) {
				for (Header head : info)
					if (head.getName().equalsIgnoreCase("Content-Length")) {
						// Long.decode also accepts 0x and # prefixes; a malformed value throws
						// NumberFormatException, which is not caught here.
						fileSize = Long.decode(head.getValue());
						break;
					}
			}
		}
		return fileSize;
	}
}
