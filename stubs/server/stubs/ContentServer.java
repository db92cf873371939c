/*
 * Answers each request from the JSON data that start() reads once: serve splits the Host header
 * and query, and answer chooses a reply by host and path while holding the class lock, because it
 * changes shared data such as a track's playtimes. A NumberFormatException from bad paging becomes
 * a ret 1 answer, a null answer a 404, a JSONObject is sent as JSON and a String as HTML. A byte
 * array is sent as a file that honours one Range, and each generated file is kept in the files
 * map, so it is built only once.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the list servers (the
 * people, albums and tracks of an app id), the app set and recommendation server, the track
 * detail and album order server, the version check, the play-count server, the help pages and the
 * file hosts for covers, audio and the upgrade apk. One HTTP server on 127.0.0.1:80; the tests and
 * the start example resolve the app's host names to this machine (stubs/hosts, -Djdk.net.hosts.file)
 * and call start(). Every answer is computed from stubs/content.json: lists are paged by
 * page_id/pageId and pageSize (default: the data's pageSize) with totalCount, tracks are ordered
 * by isAsc, an id the data doesn't hold gets a ret other than 0, and the files are generated from
 * the entry that points at them (PNG covers, 8-bit WAV audio at 32/64 kbit/s, a zip as apk), with
 * Content-Length, HEAD and byte ranges.
 */
public class ContentServer {

	private static final String STARTED = "stubs.ContentServer.started";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
	private static JSONObject data;
	private static final List<JSONObject> tracks = new ArrayList<JSONObject>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/**
	 * Starts the server once per JVM (the flag is a System property, as Robolectric loads this
	 * class again in each sandbox). While another JVM's stand-in holds port 80, that one answers
	 * and this one takes the port over when it is free.
	 */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		System.setProperty(STARTED, "true");
		try {
			load(new File(System.getProperty("user.dir"), "stubs/content.json"));
		} catch (IOException e) {
			throw new IllegalStateException("stubs/content.json not read", e);
		}
		if (!bind()) {
			Thread retry = new Thread("ContentServer") {
				@Override
				public void run() {
					try {
						while (!bind()) {
							Thread.sleep(50);
						}
					} catch (InterruptedException e) {
						// the JVM is ending
					}
				}
			};
			retry.setDaemon(true);
			retry.start();
		}
	}

	private static boolean bind() {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ContentServer");
					thread.setDaemon(true);
					return thread;
				}
			}));
			server.start();
			return true;
		} catch (BindException e) {
			return false;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in not started", e);
		}
	}

	/** Reads the data and gives each track its album, owner and place (orderNum) in the album. */
	private static void load(File file) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		for (Object a : data.getJSONArray("albums")) {
			JSONObject album = (JSONObject) a;
			JSONArray list = album.getJSONArray("tracks");
			for (int i = 0; i < list.size(); i++) {
				JSONObject track = list.getJSONObject(i);
				track.put("albumId", album.getLongValue("albumId"));
				track.put("albumUid", album.getLongValue("uid"));
				track.put("orderNum", i + 1);
				tracks.add(track);
			}
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		Object answer;
		synchronized (ContentServer.class) {
			try {
				answer = answer(host, ex.getRequestURI().getPath(), q);
			} catch (NumberFormatException e) {
				answer = fail("参数错误");
			}
		}
		int status = 200;
		String type = "application/json;charset=utf-8";
		byte[] body;
		if (answer == null) {
			status = 404;
			body = fail("没有这个地址").toJSONString().getBytes(StandardCharsets.UTF_8);
		} else if (answer instanceof byte[]) {
			body = (byte[]) answer;
			String path = ex.getRequestURI().getPath();
			type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/x-wav" : "application/vnd.android.package-archive";
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			String range = ex.getRequestHeaders().getFirst("Range");
			Matcher m = RANGE.matcher(range == null ? "" : range);
			if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
				long total = body.length;
				long from = m.group(1).isEmpty() ? Math.max(0, total - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
				long to = m.group(1).isEmpty() || m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(m.group(2)));
				if (from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
					status = 416;
					body = new byte[0];
				} else {
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
					status = 206;
					byte[] part = new byte[(int) (to - from + 1)];
					System.arraycopy(body, (int) from, part, 0, part.length);
					body = part;
				}
			}
		} else if (answer instanceof String) {
			type = "text/html;charset=utf-8";
			body = ((String) answer).getBytes(StandardCharsets.UTF_8);
		} else {
			body = ((JSONObject) answer).toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", "" + body.length);
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	/** The answer to a request: a JSONObject, an HTML page, a file's bytes, or null (404). */
	private static Object answer(String host, String path, Map<String, String> q) {
		String[] p = path.substring(1).split("/");
		if ("app.9nali.com".equals(host)) {
			JSONObject app = find("apps", "id", p[0]);
			if (app == null) {
				return fail("没有这个应用");
			} else if (p.length == 1 && app.getIntValue("content_type") == 1) {
				JSONObject page = page(people(app), q);
				return page.fluentPut("ret", 0);
			} else if (p.length == 1 && app.getIntValue("content_type") == 3) {
				return albumPage(find("albums", "albumId", app.getString("album")), q);
			} else if (p.length == 3 && "bozhus".equals(p[1])) {
				JSONObject person = app.getJSONArray("people") == null ? null : find("people", "uid", p[2]);
				if (person == null || !app.getJSONArray("people").contains(person.getInteger("uid"))) {
					return fail("没有这个主播");
				}
				return albumList(albumsOf(person.getLongValue("uid")), q, person.getString("nickname"),
						person.getString("signature"), "person-" + p[2], person.getLongValue("uid"));
			}
		} else if ("www.duotin.com".equals(host) && path.startsWith("/youfenlei/duotinapp/")) {
			if (p.length == 4 && "albums".equals(p[2])) {
				JSONObject app = find("apps", "id", p[3]);
				if (app == null || app.getJSONArray("albums") == null) {
					return fail("没有这个应用的专辑");
				}
				List<JSONObject> albums = new ArrayList<JSONObject>();
				for (Object id : app.getJSONArray("albums")) {
					albums.add(find("albums", "albumId", String.valueOf(id)));
				}
				return albumList(albums, q, app.getString("title"), app.getString("intro"), "app-" + p[3], 0);
			} else if (p.length == 6 && "albums".equals(p[4])) {
				JSONObject album = find("albums", "albumId", p[5]);
				return find("apps", "id", p[3]) == null || !albumsOf(find("apps", "id", p[3])).contains(album)
						? fail("没有这个专辑") : albumPage(album, q);
			} else if ("/youfenlei/duotinapp/album/track".equals(path)) {
				JSONObject album = find("albums", "albumId", q.get("albumId"));
				return album == null || !album.getString("uid").equals(q.get("albumUid")) ? fail("没有这个专辑") : albumPage(album, q);
			}
		} else if ("www.app.example".equals(host) && path.startsWith("/app/mobile/track/") && p.length == 4) {
			JSONObject track = find(tracks, "trackId", p[3]);
			if (track == null) {
				return fail("没有这个节目");
			}
			JSONObject album = find("albums", "albumId", track.getString("albumId"));
			JSONObject person = find("people", "uid", album.getString("uid"));
			return trackJson(track).fluentPut("ret", 0).fluentPut("uid", album.get("uid"))
					.fluentPut("nickname", person.get("nickname")).fluentPut("smallLogo", image("person-" + album.get("uid"), "s"))
					.fluentPut("orderNum", track.get("orderNum")).fluentPut("albumTitle", album.get("title"))
					.fluentPut("albumImage", image("album-" + album.get("albumId"), "s")).fluentPut("isPublic", true);
		} else if ("www.app.example".equals(host) && "/app/mobile/album/track/order_num".equals(path)) {
			JSONObject track = find(tracks, "trackId", q.get("trackId"));
			if (track == null || !track.getString("albumId").equals(q.get("albumId")) || !track.getString("albumUid").equals(q.get("albumUid"))) {
				return fail("专辑中没有这个节目");
			}
			JSONObject order = new JSONObject();
			for (String key : new String[] {"trackId", "orderNum", "albumId", "albumUid", "createdAt"}) {
				order.put(key, track.get(key));
			}
			return ok().fluentPut("data", order);
		} else if ("www.vendor.example".equals(host) && path.startsWith("/youfenlei/vendorapp/appset/") && p.length == 5) {
			JSONObject app = find("apps", "id", p[3]);
			if (app == null) {
				return fail("没有这个应用");
			} else if ("app_set".equals(p[4])) {
				return ok().fluentPut("androidAds", app.get("androidAds")).fluentPut("isUpgraded", app.get("isUpgraded"))
						.fluentPut("isRecommended", app.get("isRecommended"));
			} else if ("recommend".equals(p[4])) {
				JSONArray list = new JSONArray();
				for (Object o : data.getJSONArray("apps")) {
					JSONObject other = (JSONObject) o;
					if (other != app) {
						list.add(new JSONObject().fluentPut("name", other.get("title")).fluentPut("intro", other.get("intro"))
								.fluentPut("cover", image("app-" + other.get("id"), "m")).fluentPut("link", apk(other.getString("id")))
								.fluentPut("position", list.size()));
					}
				}
				return ok().fluentPut("list", list);
			}
		} else if ("www.vendor.example".equals(host) && "/download".equals(path)) {
			String tag = String.valueOf(q.get("tag"));
			return tag.startsWith("childapp-") && find("apps", "id", tag.substring(9)) != null ? file("apk:" + tag) : null;
		} else if ("www.radio.example".equals(host) && "/mobile/version".equals(path)) {
			JSONObject version = data.getJSONObject("version");
			return ok().fluentPut("version", version.get("version")).fluentPut("forceUpdate", version.get("forceUpdate"))
					.fluentPut("download", "http://files.example/apk/SingleTing-" + version.get("version") + ".apk");
		} else if ("www.listen.example".equals(host) && p.length == 7 && "played".equals(p[6])) {
			JSONObject app = find("apps", "id", p[3]);
			JSONObject track = find(tracks, "trackId", p[5]);
			if (app == null || track == null || !albumsOf(app).contains(find("albums", "albumId", track.getString("albumId")))) {
				return fail("没有这个节目");
			}
			track.put("playtimes", track.getIntValue("playtimes") + 1);
			return ok().fluentPut("rk", track.get("trackId") + "-" + track.get("playtimes"));
		} else if (data.getJSONObject("pages").containsKey(host)) {
			JSONArray page = data.getJSONObject("pages").getJSONArray(host);
			return "<html><head><meta charset=\"utf-8\"><title>" + page.get(0) + "</title></head><body><h1>" + page.get(0)
					+ "</h1><p>" + page.get(1) + "</p></body></html>";
		} else if ("files.example".equals(host) && path.matches("/img/(person|album|app)-\\d+-[sml]\\.png")) {
			String[] name = p[1].split("[-.]");
			boolean known = find(name[0].equals("app") ? "apps" : name[0].equals("album") ? "albums" : "people",
					name[0].equals("app") ? "id" : name[0].equals("album") ? "albumId" : "uid", name[1]) != null;
			return known ? file("img:" + p[1]) : null;
		} else if ("files.example".equals(host) && path.equals("/apk/SingleTing-" + data.getJSONObject("version").get("version") + ".apk")) {
			return file("apk:" + p[1]);
		} else if ("c1.radio.example".equals(host) && path.matches("/audio/(32|64)/\\d+\\.wav")) {
			JSONObject track = find(tracks, "trackId", p[2].replace(".wav", ""));
			return track == null ? null : file("wav:" + p[1] + ":" + track.get("trackId") + ":" + track.get("duration"));
		}
		return null;
	}

	private static JSONObject ok() {
		return new JSONObject(true).fluentPut("ret", 0).fluentPut("msg", "0");
	}

	private static JSONObject fail(String msg) {
		return new JSONObject(true).fluentPut("ret", 1).fluentPut("msg", msg);
	}

	/** The entry of data[list] (or of a list) whose key reads as id, or null. */
	private static JSONObject find(Object list, String key, String id) {
		for (Object o : list instanceof String ? data.getJSONArray((String) list) : (List<?>) list) {
			if (((JSONObject) o).getString(key).equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static List<JSONObject> albumsOf(long uid) {
		List<JSONObject> albums = new ArrayList<JSONObject>();
		for (Object o : data.getJSONArray("albums")) {
			if (((JSONObject) o).getLongValue("uid") == uid) {
				albums.add((JSONObject) o);
			}
		}
		return albums;
	}

	/** The albums an app shows: its album (type 3), its albums (type 2) or its people's (type 1). */
	private static List<JSONObject> albumsOf(JSONObject app) {
		List<JSONObject> albums = new ArrayList<JSONObject>();
		if (app.containsKey("album")) {
			albums.add(find("albums", "albumId", app.getString("album")));
		}
		for (Object id : app.containsKey("albums") ? app.getJSONArray("albums") : new JSONArray()) {
			albums.add(find("albums", "albumId", String.valueOf(id)));
		}
		for (Object uid : app.containsKey("people") ? app.getJSONArray("people") : new JSONArray()) {
			albums.addAll(albumsOf(Long.parseLong(String.valueOf(uid))));
		}
		return albums;
	}

	private static List<JSONObject> people(JSONObject app) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object uid : app.getJSONArray("people")) {
			JSONObject person = find("people", "uid", String.valueOf(uid));
			list.add(new JSONObject(true).fluentPut("uid", person.get("uid")).fluentPut("nickname", person.get("nickname"))
					.fluentPut("mediumLogo", image("person-" + uid, "m")).fluentPut("personDescribe", person.get("signature"))
					.fluentPut("albums", albumsOf(person.getLongValue("uid")).size()));
		}
		return list;
	}

	/** A person's or an app's albums, one page, with the owner's name, intro and covers. */
	private static JSONObject albumList(List<JSONObject> albums, Map<String, String> q, String nickname, String intro,
			String cover, long uid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject album : albums) {
			list.add(new JSONObject(true).fluentPut("albumId", album.get("albumId")).fluentPut("title", album.get("title"))
					.fluentPut("coverSmall", image("album-" + album.get("albumId"), "s"))
					.fluentPut("tracks", album.getJSONArray("tracks").size()));
		}
		return page(list, q).fluentPut("ret", 0).fluentPut("uid", uid).fluentPut("nickname", nickname)
				.fluentPut("personalSignature", intro).fluentPut("smallLogo", image(cover, "s")).fluentPut("largeLogo", image(cover, "l"));
	}

	/** An album and one page of its tracks, in album order or, with isAsc=false, the reverse. */
	private static JSONObject albumPage(JSONObject album, Map<String, String> q) {
		JSONArray list = album.getJSONArray("tracks");
		JSONObject owner = find("people", "uid", album.getString("uid"));
		JSONObject info = new JSONObject(true);
		for (String key : new String[] {"albumId", "uid", "title", "intro"}) {
			info.put(key, album.get(key));
		}
		info.fluentPut("coverSmall", image("album-" + album.get("albumId"), "s")).fluentPut("coverLarge", image("album-" + album.get("albumId"), "l"))
				.fluentPut("nickname", owner.get("nickname")).fluentPut("avatarPath", image("person-" + album.get("uid"), "s"))
				.fluentPut("tracks", list.size()).fluentPut("createdAt", list.getJSONObject(0).get("createdAt"))
				.fluentPut("updatedAt", list.getJSONObject(list.size() - 1).get("createdAt"));
		List<JSONObject> sounds = new ArrayList<JSONObject>();
		for (int i = 0; i < list.size(); i++) {
			sounds.add(trackJson(list.getJSONObject(i)));
		}
		if ("false".equals(q.get("isAsc"))) {
			Collections.reverse(sounds);
		}
		return ok().fluentPut("album", info).fluentPut("tracks", page(sounds, q));
	}

	private static JSONObject trackJson(JSONObject track) {
		JSONObject json = new JSONObject(true);
		for (String key : new String[] {"trackId", "title", "duration", "createdAt", "albumId", "albumUid", "playtimes"}) {
			json.put(key, track.get(key));
		}
		String audio = "http://c1.radio.example/audio/%d/" + track.get("trackId") + ".wav";
		return json.fluentPut("coverSmall", image("album-" + track.get("albumId"), "s"))
				.fluentPut("coverLarge", image("album-" + track.get("albumId"), "l"))
				.fluentPut("playUrl32", String.format(audio, 32)).fluentPut("playUrl64", String.format(audio, 64))
				.fluentPut("mp3size_32", 44 + 4000 * track.getIntValue("duration"))
				.fluentPut("mp3size_64", 44 + 8000 * track.getIntValue("duration"));
	}

	/** Page page_id (or pageId, from 1) of pageSize items (default: the data's pageSize). */
	private static JSONObject page(List<JSONObject> items, Map<String, String> q) {
		String id = q.containsKey("page_id") ? q.get("page_id") : q.get("pageId");
		int pageId = id == null ? 1 : Integer.parseInt(id);
		int size = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : data.getIntValue("pageSize");
		if (pageId < 1 || size < 1) {
			throw new NumberFormatException();
		}
		int from = Math.min(items.size(), (pageId - 1) * size);
		return new JSONObject(true).fluentPut("pageId", pageId).fluentPut("pageSize", size)
				.fluentPut("maxPageId", (items.size() + size - 1) / size).fluentPut("totalCount", items.size())
				.fluentPut("list", items.subList(from, Math.min(items.size(), from + size)));
	}

	private static String image(String name, String size) {
		return "http://files.example/img/" + name + "-" + size + ".png";
	}

	private static String apk(String appId) {
		return "http://www.vendor.example/download?&tag=childapp-" + appId;
	}

	/** The bytes of a generated file, made once: "img:NAME", "apk:NAME" or "wav:KBITS:TRACK:SECONDS". */
	private static byte[] file(String key) {
		if (!files.containsKey(key)) {
			String[] k = key.split(":");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				if ("img".equals(k[0])) {
					int side = k[1].contains("-s.") ? 16 : k[1].contains("-m.") ? 32 : 64;
					BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
					int rgb = Color.HSBtoRGB((k[1].hashCode() & 255) / 255f, 0.5f, 0.9f);
					for (int i = 0; i < side * side; i++) {
						image.setRGB(i % side, i / side, rgb);
					}
					ImageIO.write(image, "png", out);
				} else if ("apk".equals(k[0])) {
					ZipOutputStream zip = new ZipOutputStream(out);
					zip.putNextEntry(new ZipEntry("assets/version.txt"));
					zip.write((data.getJSONObject("version").get("version") + " " + k[1]).getBytes(StandardCharsets.UTF_8));
					zip.close();
				} else {
					int rate = Integer.parseInt(k[1]) * 125;
					int n = rate * (int) Double.parseDouble(k[3]);
					ByteBuffer wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
					wav.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
							.putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
							.put("data".getBytes()).putInt(n);
					double hz = 220 + Long.parseLong(k[2]) % 12 * 20;
					for (int i = 0; i < n; i++) {
						wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * hz * i / rate)));
					}
					out.write(wav.array());
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			files.put(key, out.toByteArray());
		}
		return files.get(key);
	}
}
