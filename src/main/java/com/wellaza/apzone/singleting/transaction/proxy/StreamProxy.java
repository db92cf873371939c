/*
 * Runs a local HTTP proxy. initInstance opens the server socket and starts a daemon accept loop,
 * createUri builds the address the player requests, and each accepted connection is served on its
 * own daemon thread. serve parses the request line and any Range header and reads the cached total
 * and type from the index file. It then answers the part already in the chunk file from disk and
 * streams the rest from the remote URL, appending to the chunk only bytes that extend it without a
 * gap. The index file is written whenever the remote reports a total, and later requests need it
 * before they use the chunk.
 */
package com.wellaza.apzone.singleting.transaction.proxy;

import android.net.Uri;

import com.wellaza.apzone.singleting.AppConstants;
import com.wellaza.apzone.singleting.util.Logger;
import com.wellaza.apzone.singleting.util.ToolUtil;
import com.wellaza.apzone.singleting.util.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local HTTP proxy on 127.0.0.1 (a free port) through which the player reads online audio. The
 * remote bytes are passed on to the player and kept in INCOM_AUDIO_FILE_DIRECTORY as
 * "<name>.chunk" (the bytes from offset 0 on) and "<name>.index" (total length and content type),
 * the name being the md5 of the URL; a later request is answered from that file as far as it
 * reaches and only the rest is fetched.
 */
public class StreamProxy implements Runnable {
	/**
	 * Matches an open or closed byte range, e.g. bytes=100- or bytes=100-199; a suffix range such
	 * as bytes=-500 does not match and gets a full response from offset 0.
	 */
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static StreamProxy instance = null;

	private ServerSocket serverSocket;
	private int port;

	private StreamProxy() throws IOException {
		// Port 0 lets the system pick a free port, with a backlog of 8; binding to loopback means
		// only this device can connect.
		serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
		port = serverSocket.getLocalPort();
	}

	/**
	 * Starts the proxy on first use and returns it; null only if no local port could be opened.
	 */
	public static synchronized StreamProxy initInstance() {
		if (instance == null) {
			try {
				instance = new StreamProxy();
				// Daemon threads, so the proxy does not keep the process alive.
				Thread thread = new Thread(instance, "StreamProxy");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				Logger.log("StreamProxy start failed: " + e);
			}
		}
		return instance;
	}

	/**
	 * Returns the proxy address that plays url. cacheName names the cache files; null uses the
	 * md5 of url.
	 */
	public Uri createUri(String url, String cacheName) {
		Uri.Builder builder = Uri.parse("http://127.0.0.1:" + port + "/")
				.buildUpon().appendQueryParameter("url", url);
		if (cacheName != null)
			builder.appendQueryParameter("name", cacheName);
		return builder.build();
	}

	@Override
	public void run() {
		// Loops until accept throws, e.g. when the socket is closed; each client gets its own
		// thread so one long stream does not block the others.
		while (true) {
			final Socket client;
			try {
				client = serverSocket.accept();
			} catch (IOException e) {
				Logger.log("StreamProxy stopped: " + e);
				return;
			}
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						serve(client);
					} catch (IOException e) {
						// The player closed the connection or the remote failed.
						Logger.log("StreamProxy: " + e);
					} finally {
						try {
							client.close();
						} catch (IOException e) {
						}
					}
				}
			}, "StreamProxy-connection");
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void serve(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		String requestLine = readLine(in);
		// A request line needs at least a method and a path; anything else closes the connection
		// without a reply.
		if (requestLine == null || requestLine.split(" ").length < 2)
			return;
		long start = 0;
		long last = -1;
		boolean ranged = false;
		String line;
		// Headers end at the first empty line and only Range is used, e.g. "Range: bytes=1000-"
		// gives start 1000 and last -1.
		while ((line = readLine(in)) != null && line.length() > 0) {
			Matcher m = RANGE.matcher(line);
			if (line.toLowerCase(Locale.US).startsWith("range:") && m.find()) {
				ranged = true;
				start = Long.parseLong(m.group(1));
				if (m.group(2).length() > 0)
					last = Long.parseLong(m.group(2));
			}
		}
		// The request path carries the query, so prefixing a host lets Uri read url and name from
		// it.
		Uri uri = Uri.parse("http://127.0.0.1" + requestLine.split(" ")[1]);
		String url = uri.getQueryParameter("url");
		String name = uri.getQueryParameter("name");
		OutputStream out = client.getOutputStream();
		if (Utilities.isBlank(url)) {
			out.write("HTTP/1.1 400 Bad Request\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
			return;
		}
		if (Utilities.isBlank(name))
			name = ToolUtil.md5(url);

		File dir = new File(AppConstants.INCOM_AUDIO_FILE_DIRECTORY);
		dir.mkdirs();
		File chunk = new File(dir, name + ".chunk");
		File index = new File(dir, name + ".index");
		long total = -1;
		String type = "audio/mpeg";
		if (index.exists()) {
			BufferedReader reader = new BufferedReader(new FileReader(index));
			try {
				// First line of the index is the total length, second the content type; an
				// unreadable total falls back to -1, and then the chunk is not used.
				total = Long.parseLong(reader.readLine().trim());
				String storedType = reader.readLine();
				if (storedType != null && storedType.length() > 0)
					type = storedType;
			} catch (Exception e) {
				total = -1;
			} finally {
				reader.close();
			}
		}
		long cached = chunk.length();
		// A chunk longer than the known total cannot belong to this resource, so it is discarded.
		if (total > 0 && cached > total) {
			chunk.delete();
			cached = 0;
		}
		// A start past the end can be refused only when the total is known.
		if (total > 0 && start >= total) {
			out.write(("HTTP/1.1 416 Requested Range Not Satisfiable\r\nContent-Range: bytes */"
					+ total + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			return;
		}

		// The cached part [start, from) comes from the chunk file, the rest from the remote.
		long from = (total > 0 && start < cached) ? cached : start;
		HttpURLConnection conn = null;
		InputStream remote = null;
		// No remote request is made when the chunk already covers everything from start on, e.g.
		// total 1000 and cached 1000; with an unknown total the remote is always asked.
		if (total <= 0 || from < total) {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Identity encoding keeps offsets in the remote stream equal to offsets in the file.
			conn.setRequestProperty("Accept-Encoding", "identity");
			if (from > 0)
				conn.setRequestProperty("Range", "bytes=" + from + "-");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				conn.disconnect();
				out.write(("HTTP/1.1 502 Bad Gateway\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				return;
			}
			remote = conn.getInputStream();
			String contentRange = conn.getHeaderField("Content-Range");
			String contentLength = conn.getHeaderField("Content-Length");
			// A 206 whose Content-Range looks like "bytes 400-999/1000" gives the total after the
			// slash; an unknown "*" total leaves it as it was.
			if (code == HttpURLConnection.HTTP_PARTIAL && contentRange != null
					&& !contentRange.endsWith("*")) {
				total = Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
			} else if (code == HttpURLConnection.HTTP_OK) {
				// The remote ignored the range: skip to the wanted offset.
				long skip = from;
				while (skip > 0) {
					long n = remote.skip(skip);
					if (n <= 0)
						break;
					skip -= n;
				}
				// The Content-Length of a 200 covers the whole resource, so it is the total.
				if (contentLength != null)
					total = Long.parseLong(contentLength.trim());
			}
			if (conn.getContentType() != null)
				type = conn.getContentType();
			// The index is written only when a total is known, which is what lets later requests
			// serve from the chunk.
			if (total > 0) {
				FileWriter writer = new FileWriter(index);
				writer.write(total + "\n" + type + "\n");
				writer.close();
			}
		}

		// An open or overlong range ends at the last byte, e.g. total 1000 gives last 999.
		if (total > 0 && (last < 0 || last >= total))
			last = total - 1;
		// A 206 is sent only when a range was requested and the total is known, since
		// Content-Range needs the total.
		boolean partial = ranged && total > 0;
		StringBuilder header = new StringBuilder();
		header.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
		header.append("Content-Type: ").append(type).append("\r\n");
		// With an unknown total and an open range no length is sent, and the body ends when the
		// connection closes.
		if (last >= 0)
			header.append("Content-Length: ").append(last - start + 1).append("\r\n");
		if (partial)
			header.append("Content-Range: bytes ").append(start).append('-').append(last)
					.append('/').append(total).append("\r\n");
		header.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
		out.write(header.toString().getBytes("ISO-8859-1"));

		byte[] buffer = new byte[8192];
		long pos = start;
		// Long.MAX_VALUE when the end is unknown lets the remote loop run until the stream ends.
		long end = last >= 0 ? last + 1 : Long.MAX_VALUE;
		int n;
		// Example: total 1000, cached 400 and start 100 give from 400, so bytes 100 to 399 are
		// copied here and the remote supplies 400 onward; with start 600, from equals start and
		// this step is skipped.
		if (from > start) {
			RandomAccessFile file = new RandomAccessFile(chunk, "r");
			try {
				file.seek(start);
				while (pos < from && pos < end
						&& (n = file.read(buffer, 0, (int) Math.min(buffer.length, Math.min(from, end) - pos))) > 0) {
					out.write(buffer, 0, n);
					pos += n;
				}
			} finally {
				file.close();
			}
		}
		if (remote != null) {
			RandomAccessFile cache = new RandomAccessFile(chunk, "rw");
			try {
				while (pos < end && (n = remote.read(buffer, 0, (int) Math.min(buffer.length, end - pos))) > 0) {
					// Only bytes that continue the chunk file are kept, so it never has a gap.
					long length = cache.length();
					// Writes only the overlap past the end of the file, e.g. file length 500, pos
					// 400 and n 200 write buffer bytes 100 to 199 at offset 500; a block that
					// starts beyond the end is not stored.
					if (pos <= length && pos + n > length) {
						cache.seek(length);
						cache.write(buffer, (int) (length - pos), (int) (pos + n - length));
					}
					out.write(buffer, 0, n);
					pos += n;
				}
			} finally {
				// Runs whether the copy finished or the player hung up, so the remote connection
				// is released either way.
				cache.close();
				remote.close();
				conn.disconnect();
			}
		}
		out.flush();
	}

	/**
	 * Reads one line a byte at a time, so no buffer takes bytes beyond the headers; CR is dropped,
	 * and null means the stream ended before any byte arrived.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				sb.append((char) c);
		}
		if (c == -1 && sb.length() == 0)
			return null;
		return sb.toString();
	}
}
