/*
 * Stand-in that replaces the app's own PHP backend (index.php?m=interface&a=ACTION) for tests and the
 * start run. Seeded from seed.json on every start, state (comments, favourites, shares, profiles,
 * faces, new demands, items the tests add) kept in memory. Also serves placeholder PNGs for every image path it hands out
 * and one HTML page per article. Portal answers carry absolute URLs (from the Host header), tordero
 * answers paths relative to the base URL (the app prefixes BaseApp.APP_SERVICE).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {
	private static final List<String> TYPES = Arrays.asList("images", "video", "article", "supply", "demand");
	private final HttpServer server;
	private final ServerSocket front;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Future<?> accepting;
	private final JSONObject seed;
	private final Map<String, TreeMap<Integer, JSONObject>> items = new HashMap<>();
	private final List<JSONObject> comments = new ArrayList<>();
	private final LinkedHashSet<String> favorites = new LinkedHashSet<>();
	private final Map<String, Integer> shares = new HashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private int commentSeq;
	private String base;

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** For the tests: an item put in on the site's side, newer than all of its type (supply, article ...). */
	public synchronized void add(String type, JSONObject it) {
		TreeMap<Integer, JSONObject> m = items.get(type);
		m.put(m.firstKey() + 1, it.fluentPut("id", m.firstKey() + 1));
	}

	/** Returns once the port is free: the front's socket goes only when its accept loop has left accept(). */
	public void stop() {
		try {
			front.close();
			accepting.get();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
		server.stop(0);
		pool.shutdownNow();
	}

	private StubServer(int port) throws IOException {
		seed = JSON.parseObject(new String(StubServer.class.getResourceAsStream("seed.json").readAllBytes(), UTF_8), Feature.OrderedField);
		for (String t : TYPES) {
			TreeMap<Integer, JSONObject> m = new TreeMap<>(Collections.reverseOrder());
			for (JSONObject tpl : seed.getJSONObject("items").getJSONArray(t).toJavaList(JSONObject.class)) {
				for (int i = 1; i <= tpl.getIntValue("n"); i++) {
					JSONObject it = expand(tpl, i);
					it.put("id", m.size() + 1);
					m.put(m.size() + 1, it);
				}
			}
			items.put(t, m);
		}
		for (JSONObject tpl : seed.getJSONArray("comments").toJavaList(JSONObject.class)) {
			for (int i = 1; i <= tpl.getIntValue("n"); i++) {
				JSONObject c = expand(tpl, i);
				c.put("ID", ++commentSeq);
				comments.add(0, c);
			}
		}
		long now = System.currentTimeMillis() / 1000;
		for (JSONObject c : comments) {
			c.put("timeStamp", now - (commentSeq - c.getIntValue("ID") + 1) * 1800L);
		}
		favorites.addAll(seed.getJSONArray("favorites").toJavaList(String.class));
		for (String k : seed.getJSONObject("shares").keySet()) {
			shares.put(k, seed.getJSONObject("shares").getIntValue(k));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		server.createContext("/", this);
		server.setExecutor(pool);
		server.start();
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		accepting = pool.submit(this::accept);
	}

	/**
	 * The port's front. HttpServer answers a doubled slash ("//index.php", which a PHP host serves)
	 * with 404 before any handler sees it, as it reads it as a host name, so the front folds the
	 * slashes of each connection's request line and passes the bytes on to HttpServer and back.
	 * Every answer says "Connection: close", so a connection carries one request.
	 */
	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				Socket back = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
				pool.execute(() -> pipe(client, back, true));
				pool.execute(() -> pipe(back, client, false));
			} catch (IOException e) {
				// the front was closed by stop()
			}
		}
	}

	private static void pipe(Socket from, Socket to, boolean request) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			if (request) {
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
					line.write(b);
				}
				out.write((line.toString(ISO_8859_1).replaceFirst(" /+", " /") + "\n").getBytes(ISO_8859_1));
			}
			in.transferTo(out);
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side has gone
		} finally {
			if (!request) {
				closeQuietly(from);
				closeQuietly(to);
			}
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static JSONObject expand(JSONObject tpl, int i) {
		JSONObject it = new JSONObject(true);
		for (Map.Entry<String, Object> e : tpl.entrySet()) {
			Object v = e.getValue();
			it.put(e.getKey(), v instanceof String ? String.format((String) v, i, i, i) : v);
		}
		it.remove("n");
		return it;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// Big-picture downloads ask for PhotoWallFalls/<name> of an image.
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceFirst("^PhotoWallFalls/", "upload/images/");
		String type = "application/json; charset=utf-8";
		byte[] body;
		int code = HttpURLConnection.HTTP_OK;
		Matcher art = Pattern.compile("article/(\\d+)\\.html").matcher(path);
		if (path.endsWith("index.php")) {
			body = api(ex).getBytes(UTF_8);
		} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
			body = files.containsKey(path) ? files.get(path) : png(path);
			type = "image/png";
		} else if (art.matches() && items.get("article").containsKey(Integer.parseInt(art.group(1)))) {
			JSONObject a = items.get("article").get(Integer.parseInt(art.group(1)));
			body = ("<html><head><meta charset=\"utf-8\"><title>" + a.get("title") + "</title></head><body><h2>" + a.get("title")
					+ "</h2><p>" + a.get("source") + " " + a.get("date") + "</p>"
					+ (a.getBooleanValue("pics") ? "<img src=\"/upload/article/a" + a.get("id") + ".png\" width=\"100%\">" : "")
					+ "<p>" + a.get("content") + "</p></body></html>").getBytes(UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			body = "not found".getBytes(UTF_8);
			code = HttpURLConnection.HTTP_NOT_FOUND;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private synchronized String api(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		Map<String, byte[]> uploads = new HashMap<>();
		query(ex.getRequestURI().getRawQuery(), params);
		byte[] in = ex.getRequestBody().readAllBytes();
		String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (contentType.startsWith("multipart/form-data")) {
			multipart(in, contentType, params, uploads);
		} else if (in.length > 0) {
			query(new String(in, UTF_8), params);
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		base = "http://" + (host != null ? host : "127.0.0.1:" + front.getLocalPort()) + "/";
		String action = String.valueOf(params.get("a"));
		JSONObject r;
		try {
			r = "interface".equalsIgnoreCase(params.get("m")) ? action(action, params, uploads) : null;
			if (r == null) {
				r = json("error", 1);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = json("error", 2);
		}
		if (action.contains("omment") && !r.containsKey("count")) {
			r.put("count", 0);
		}
		return JSON.toJSONString(r, SerializerFeature.WriteMapNullValue);
	}

	/** The answer of one action, or null for missing or bad parameters (error 1). */
	private JSONObject action(String action, Map<String, String> params, Map<String, byte[]> uploads) {
		String type = params.get("type"), t;
		int id = intval(params.get("id")), pid = intval(params.get("pid")), maxID = intval(params.get("maxID")), minID = intval(params.get("minID"));
		JSONObject user = user(params.get("tel")), it = TYPES.contains(type) ? items.get(type).get(pid) : null;
		JSONArray data = new JSONArray();
		switch (action) {
		case "menu":
			JSONArray menus = JSON.parseArray(seed.getJSONArray("menus").toJSONString());
			for (int i = 0; i < menus.size(); i++) {
				withIcon(menus.getJSONObject(i));
			}
			return ok(menus);
		case "videoCate":
			for (Object m : seed.getJSONArray("menus")) {
				if (((JSONObject) m).getIntValue("listShowStyle") == 31) {
					data.addAll(((JSONObject) m).getJSONArray("subTitles"));
				}
			}
			return ok(data);
		case "getShareSet":
			return ok(seed.getJSONObject("share"));
		case "image":
		case "doImg":
		case "video":
			if (empty(params.get("id"))) {
				return null;
			}
			t = action.equals("video") ? "video" : "images";
			for (JSONObject x : action.equals("image") ? cate(t, id) : page(cate(t, id), "id", maxID, minID)) {
				data.add(out(t, x));
			}
			return action.equals("video") ? ok(data).fluentPut("coverImageUrl", base + "upload/cover/c" + id + ".png") : ok(data);
		case "videoList":
			it = items.get("video").get(id);
			return it == null ? null : ok(json("description", it.get("description")));
		case "articleList":
		case "supplyList":
		case "demandList":
			t = action.equals("articleList") ? "article" : action.replace("List", "");
			String cid = params.get(t.equals("article") ? "cateId" : "id");
			if (empty(cid)) {
				return null;
			}
			for (JSONObject x : page(cate(t, intval(cid)), "id", maxID, minID)) {
				data.add(out(t, x));
			}
			JSONObject r = ok(data);
			if (t.equals("article")) {
				JSONArray lunbo = new JSONArray();
				for (JSONObject x : cate(t, intval(cid))) {
					if (x.getBooleanValue("pics") && lunbo.size() < 5) {
						lunbo.add(out(t, x));
					}
				}
				r.put("lunbo", lunbo);
			}
			return r;
		case "over":
			it = items.get("supply").get(id);
			return it == null ? null : ok(json("logo", pic("supply", it), "introduce", it.get("introduce"), "name", it.get("name"),
					"address", it.get("address"), "phone", it.get("phone")));
		case "doList":
			it = items.get("demand").get(id);
			if (it == null) {
				return null;
			}
			JSONObject mer = merchant("id", it.getIntValue("sid"));
			return ok(json("id", id, "name", it.get("name"), "unit", it.get("unit"), "price", it.get("price"), "demand", it.get("demand"),
					"sid", it.getIntValue("sid"), "sname", mer == null ? "" : mer.get("name"), "address", it.get("address"),
					"logo", pic("demand", it), "phone", it.get("phone")));
		case "commentList":
		case "addComment":
		case "delComment":
			boolean all = empty(type) && pid == 0;
			if (!all && it == null || action.equals("addComment") && (all || user == null || empty(params.get("content")))) {
				return null;
			}
			if (action.equals("addComment")) {
				comments.add(0, json("ID", ++commentSeq, "type", type, "pid", pid, "tel", user.get("tel"), "content", params.get("content"),
						"timeStamp", System.currentTimeMillis() / 1000));
			}
			if (action.equals("delComment") && !comments.removeIf(c -> c.getIntValue("ID") == intval(params.get("comId")))) {
				return null;
			}
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject c : comments) {
				if (all || c.getString("type").equals(type) && c.getIntValue("pid") == pid) {
					list.add(c);
				}
			}
			for (JSONObject c : page(list, "ID", maxID, minID)) {
				JSONObject u = user(c.getString("tel"));
				data.add(json("ID", c.get("ID"), "iconUrl", base + "upload/face/" + c.get("tel") + ".png", "nickname", u.get("nickname"),
						"content", c.get("content"), "username", c.get("tel"), "timeStamp", c.get("timeStamp")));
			}
			return action.equals("delComment") ? json("error", 0, "count", list.size()) : ok(data).fluentPut("count", list.size());
		case "getFavoriteStatus":
		case "changeFavorite":
			String key = params.get("tel") + "|" + type + "|" + pid;
			if (user == null || it == null) {
				return null;
			}
			if (action.equals("getFavoriteStatus")) {
				return json("error", 0, "status", favorites.contains(key) ? 1 : 0);
			}
			if ("add".equals(params.get("action"))) {
				favorites.add(key);
			} else if ("del".equals(params.get("action"))) {
				favorites.remove(key);
			} else {
				return null;
			}
			return json("error", 0);
		case "getShareContent":
			return it == null ? null : json("error", 0, "content", String.format(seed.getString("shareText"), title(it)));
		case "addShareNum":
			if (it == null) {
				return null;
			}
			shares.merge(type + "|" + pid, 1, Integer::sum);
			return json("error", 0);
		case "login":
			return user == null || !user.getString("password").equals(params.get("password")) ? null
					: ok(json("nickname", user.get("nickname"), "sex", user.get("sex")));
		case "getInfo":
		case "individual":
			if (user == null) {
				return null;
			}
			mer = merchant("uid", user.getIntValue("id"));
			if (action.equals("getInfo")) {
				return ok(mer);
			}
			for (JSONObject x : items.get("supply").values()) {
				if (mer != null && x.getIntValue("mid") == mer.getIntValue("id")) {
					data.add(out("supply", x));
				}
			}
			return ok(data);
		case "favoriteList":
			if (user == null) {
				return null;
			}
			List<String> favs = new ArrayList<>(favorites);
			Collections.reverse(favs);
			for (String f : favs) {
				String[] k = f.split("\\|");
				if (k[0].equals(user.getString("tel"))) {
					JSONObject x = items.get(k[1]).get(Integer.parseInt(k[2]));
					data.add(json("type", k[1], "id", x.get("id"), "title", title(x), "logo", pic(k[1], x)));
				}
			}
			return ok(data);
		case "perfect":
			if (user == null || empty(params.get("nickname"))) {
				return null;
			}
			user.put("nickname", params.get("nickname"));
			user.put("sex", params.get("sex"));
			return json("error", 0);
		case "uploadFace":
			if (user == null || uploads.isEmpty()) {
				return null;
			}
			files.put("upload/face/" + user.get("tel") + ".png", uploads.values().iterator().next());
			return ok("upload/face/" + user.get("tel") + ".png");
		case "addDemand":
			String[] fields = { "name", "price", "unit", "number", "deadline", "demand" };
			if (user == null) {
				return null;
			}
			mer = merchant("uid", user.getIntValue("id"));
			TreeMap<Integer, JSONObject> ds = items.get("demand");
			it = json("cate", seed.get("newDemandCate"), "id", ds.firstKey() + 1, "phone", user.get("tel"),
					"address", mer == null ? "" : mer.get("address"), "sid", mer == null ? 0 : mer.getIntValue("id"));
			for (String f : fields) {
				if (empty(params.get(f))) {
					return null;
				}
				it.put(f, params.get(f));
			}
			ds.put(ds.firstKey() + 1, it);
			return json("error", 0);
		case "test":
			JSONObject echo = new JSONObject(true);
			echo.putAll(params);
			for (Map.Entry<String, byte[]> f : uploads.entrySet()) {
				echo.put(f.getKey(), f.getValue().length);
			}
			return ok(echo);
		default:
			return null;
		}
	}

	private JSONObject out(String type, JSONObject it) {
		int id = it.getIntValue("id"), cm = 0, fv = 0, sh = shares.getOrDefault(type + "|" + id, 0);
		for (JSONObject c : comments) {
			cm += c.getString("type").equals(type) && c.getIntValue("pid") == id ? 1 : 0;
		}
		for (String f : favorites) {
			fv += f.endsWith("|" + type + "|" + id) ? 1 : 0;
		}
		switch (type) {
		case "images":
			return json("ID", id, "imgUrl", base + pic(type, it), "title", it.get("title"), "favoriteNum", fv, "commentNum", cm, "shareNum", sh);
		case "video":
			return json("ID", id, "title", it.get("title"), "thumbUrl", base + pic(type, it), "mediaUrl", base + "upload/video/v" + id + ".mp4",
					"commentNum", cm, "favoriteNum", fv, "shareNum", sh);
		case "article":
			return json("ID", id, "title", it.get("title"), "source", it.get("source"), "content", it.get("content"), "date", it.get("date"),
					"shareNum", sh, "favoriteNum", fv, "commentNum", cm, "imageOri", it.getBooleanValue("pics") ? "upload/article/a" + id + ".png" : null,
					"imageSub", pic(type, it), "url", base + "article/" + id + ".html");
		default:
			JSONObject r = json("id", id, "name", it.get("name"), "introduce", it.get(type.equals("demand") ? "demand" : "introduce"),
					"logo", pic(type, it), "phone", it.get("phone"), "comment", cm, "favorites", fv, "share", sh);
			return type.equals("demand") ? r.fluentPut("demand", it.get("demand")) : r;
		}
	}

	/** The relative path of an item's picture (null for an article without pictures). */
	private static String pic(String type, JSONObject it) {
		int id = it.getIntValue("id");
		switch (type) {
		case "images":
			return "upload/images/img" + id + ".png";
		case "video":
			return "upload/video/v" + id + ".png";
		case "article":
			return it.getBooleanValue("pics") ? "upload/article/a" + id + "s.png" : null;
		default:
			return "upload/" + type + "/" + type.charAt(0) + id + ".png";
		}
	}

	private static String title(JSONObject it) {
		return it.getString(it.containsKey("title") ? "title" : "name");
	}

	private JSONObject withIcon(JSONObject m) {
		m.put("iconUrl", base + "upload/menu/m" + m.get("ID") + ".png");
		JSONArray subs = m.getJSONArray("subTitles");
		for (int i = 0; subs != null && i < subs.size(); i++) {
			withIcon(subs.getJSONObject(i)).put("listShowStyle", m.get("listShowStyle"));
		}
		return m;
	}

	private List<JSONObject> cate(String type, int cate) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject x : items.get(type).values()) {
			if (x.getIntValue("cate") == cate) {
				r.add(x);
			}
		}
		return r;
	}

	/** Newest-first list: maxID>0 all newer than maxID; else minID>0 the 10 older than minID; else the newest 10. */
	private static List<JSONObject> page(List<JSONObject> desc, String key, int maxID, int minID) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject x : desc) {
			int i = x.getIntValue(key);
			if (maxID > 0 ? i > maxID : (minID <= 0 || i < minID) && r.size() < 10) {
				r.add(x);
			}
		}
		return r;
	}

	private JSONObject user(String tel) {
		for (Object u : seed.getJSONArray("users")) {
			if (((JSONObject) u).getString("tel").equals(tel)) {
				return (JSONObject) u;
			}
		}
		return null;
	}

	private JSONObject merchant(String key, int v) {
		for (Object m : seed.getJSONArray("merchants")) {
			if (((JSONObject) m).getIntValue(key) == v) {
				return (JSONObject) m;
			}
		}
		return null;
	}

	private static JSONObject ok(Object data) {
		return json("error", 0, "data", data);
	}

	private static JSONObject json(Object... kv) {
		JSONObject r = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** Like PHP's intval: the leading integer of the text, 0 if there is none ("null" -> 0, "12abc" -> 12). */
	static int intval(String s) {
		Matcher m = Pattern.compile("^\\s*([+-]?\\d+)").matcher(s == null ? "" : s);
		try {
			// A leading number outside the int range gives 0 here ("3000000000" -> 0), where PHP's
			// intval on a 64-bit build gives 3000000000 and clamps still larger numbers to its
			// largest integer.
			return m.find() ? Integer.parseInt(m.group(1)) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Each key is kept exactly as decoded, a repeated one replacing the earlier; PHP instead
	 * gathers keys ending in [] into arrays and turns dots and spaces in key names into
	 * underscores.
	 */
	private static void query(String q, Map<String, String> params) {
		for (String kv : q == null ? new String[0] : q.split("&")) {
			int eq = kv.indexOf('=');
			if (!kv.isEmpty()) {
				params.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), UTF_8));
			}
		}
	}

	/** Splits a multipart/form-data body: text parts into params, file parts into uploads. */
	private static void multipart(byte[] in, String contentType, Map<String, String> params, Map<String, byte[]> uploads) {
		String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(in, ISO_8859_1).split(Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
			if (name.find()) {
				String value = part.substring(headerEnd + 4);
				byte[] bytes = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(ISO_8859_1);
				if (part.substring(0, headerEnd).contains("filename=")) {
					uploads.put(name.group(1), bytes);
				} else {
					params.put(name.group(1), new String(bytes, UTF_8));
				}
			}
		}
	}

	/** A solid-colour PNG whose colour and height come from the path's hash. */
	private static byte[] png(String path) throws IOException {
		int hash = path.hashCode(), width = 240, height = 160 + (hash >>> 8 & 127);
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (hash >> 16 | 64);
			row[2 + x * 3] = (byte) (hash >> 8 | 64);
			row[3 + x * 3] = (byte) (hash | 64);
		}
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(compressed)) {
			for (int y = 0; y < height; y++) {
				deflater.write(row);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(type.getBytes(ISO_8859_1));
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
