/*
 * Stand-in for the build-order web database at http://buildorders.example/api/ (the app's "web" import,
 * upload, delete, new-count and replay parsing, see IOManager). It stores in memory, listens on 127.0.0.1:80
 * and speaks plain HTTP/1.1 on a ServerSocket: the app reads its status from the reason phrase ("OK", "0",
 * "1", "2", "3"), which the JDK's com.sun.net.httpserver cannot set. parsesc2replay.php5 parses no replays:
 * it answers with the JSON the uploaded file holds, and null for anything else.
 */
package eu.jalberio.sc2bo.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebDbServer {

	public static final int PORT = 80;
	public static final String API = "/api/";

	private static WebDbServer instance;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final TreeMap<Integer, Bo> store = new TreeMap<Integer, Bo>();
	private int nextId = 1;
	private ServerSocket serverSocket;
	private ExecutorService workers;

	/** starts the server once (later calls return the running one) */
	public static synchronized WebDbServer start() {
		if (instance == null) {
			WebDbServer server = new WebDbServer();
			try {
				server.open();
			} catch (IOException e) {
				throw new IllegalStateException("WebDbServer cannot listen on 127.0.0.1:" + PORT, e);
			}
			instance = server;
		}
		return instance;
	}

	/** stops the server and drops its data */
	public static synchronized void stop() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	/** forgets all build orders; ids start at 1 again */
	public synchronized void reset() {
		store.clear();
		nextId = 1;
	}

	/** number of stored build orders */
	public synchronized int count() {
		return store.size();
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("WebDbServer listening on 127.0.0.1:" + PORT + API);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------------------------------------------------
	// transport

	private void open() throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "WebDbServer");
			t.setDaemon(true);
			return t;
		});
		final ServerSocket listening = serverSocket;
		workers.execute(() -> {
			while (!listening.isClosed()) {
				try {
					final Socket socket = listening.accept();
					workers.execute(() -> serve(socket));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	private void close() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		workers.shutdownNow();
	}

	/** one request per connection, answered with "Connection: close" */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty())
				return;
			Map<String, String> headers = new LinkedHashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0)
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			byte[] body = readBody(in, headers);
			String[] parts = requestLine.split(" ");
			String path = parts.length > 1 ? parts[1] : "/";
			int query = path.indexOf('?');
			if (query >= 0)
				path = path.substring(0, query);
			Answer answer = handle(path, headers, body);
			byte[] payload = answer.body.getBytes(StandardCharsets.UTF_8);
			String head = "HTTP/1.1 " + answer.code + " " + answer.reason + "\r\n"
					+ "Content-Type: " + answer.contentType + "\r\n"
					+ "Content-Length: " + payload.length + "\r\n"
					+ "Connection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			out.write(payload);
			out.flush();
		} catch (IOException e) {
			// client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\n')
				break;
			if (b != '\r')
				line.write(b);
		}
		if (b == -1 && line.size() == 0)
			return null;
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			while (true) {
				String sizeLine = readLine(in);
				int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
				if (size == 0) {
					while ((sizeLine = readLine(in)) != null && !sizeLine.isEmpty()) {
					}
					break;
				}
				body.write(in.readNBytes(size));
				readLine(in);
			}
		} else if (headers.containsKey("content-length")) {
			body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
		}
		return body.toByteArray();
	}

	// ---------------------------------------------------------------------------------------------------------
	// endpoints

	private Answer handle(String path, Map<String, String> headers, byte[] body) {
		if (!path.startsWith(API))
			return new Answer(404, "Not Found", "text/plain", "Not Found");
		String name = path.substring(API.length());
		try {
			if (name.equals("getallbos.php5"))
				return getAllBos(request(body));
			if (name.equals("getbo.php5"))
				return getBo(request(body));
			if (name.equals("deletebo.php5"))
				return deleteBo(request(body));
			if (name.equals("insertbo.php5"))
				return insertBo(gson.fromJson(new String(body, StandardCharsets.UTF_8), Bo.class));
			if (name.equals("getnewbocount.php5"))
				return getNewBoCount(request(body));
			if (name.equals("parsesc2replay.php5"))
				return parseReplay(headers.get("content-type"), body);
		} catch (RuntimeException e) {
			// unreadable request
			return new Answer(400, "1", "null");
		}
		return new Answer(404, "Not Found", "text/plain", "Not Found");
	}

	private Request request(byte[] body) {
		Request request = gson.fromJson(new String(body, StandardCharsets.UTF_8), Request.class);
		if (request == null)
			throw new IllegalArgumentException("empty request");
		return request;
	}

	/** search: filters race, versus, expansionLevel, constraint; newest first; paging by limitOffset/limitPerPage */
	private synchronized Answer getAllBos(Request request) {
		List<Bo> matches = new ArrayList<Bo>();
		for (Bo bo : store.descendingMap().values()) {
			if (matches(bo, request))
				matches.add(bo);
		}
		int from = Math.max(0, request.limitOffset);
		int to = request.limitPerPage > 0 ? (int) Math.min((long) from + request.limitPerPage, matches.size()) : matches.size();
		if (from >= to)
			return new Answer(200, "OK", "null");
		List<JsonElement> page = new ArrayList<JsonElement>();
		for (Bo bo : matches.subList(from, to)) {
			JsonObject json = gson.toJsonTree(bo).getAsJsonObject();
			json.remove("data");
			json.addProperty("querycountmax", matches.size());
			page.add(json);
		}
		return new Answer(200, "OK", encode(page));
	}

	private static boolean matches(Bo bo, Request request) {
		if (notEmpty(request.race) && !request.race.equalsIgnoreCase(bo.race))
			return false;
		if (notEmpty(request.versus)) {
			boolean found = false;
			for (Versus versus : bo.versusList)
				found |= request.versus.equalsIgnoreCase(versus.versus);
			if (!found)
				return false;
		}
		if (bo.expansionLevel != request.expansionLevel)
			return false;
		if (notEmpty(request.constraint)) {
			String constraint = request.constraint.toLowerCase(Locale.ROOT);
			return contains(bo.title, constraint) || contains(bo.author, constraint) || contains(bo.submitter, constraint);
		}
		return true;
	}

	private synchronized Answer getBo(Request request) {
		Bo bo = store.get(request.id);
		if (bo == null)
			return new Answer(404, "3", "null");
		return new Answer(200, "OK", encode(bo));
	}

	/** no key check: the app checks delete keys itself and sends only the id */
	private synchronized Answer deleteBo(Request request) {
		if (store.remove(request.id) == null)
			return new Answer(404, "1", "null");
		return new Answer(200, "OK", "null");
	}

	/** upload: "0" stored, "1" bad input, "2" same race, versus, title, author and expansion level already stored */
	private synchronized Answer insertBo(Bo bo) {
		if (bo == null || !notEmpty(bo.race) || !notEmpty(bo.title) || !notEmpty(bo.data) || bo.versusList == null
				|| bo.versusList.isEmpty() || bo.deleteKey == null)
			return new Answer(400, "1", "null");
		for (Versus versus : bo.versusList) {
			if (versus == null || !notEmpty(versus.versus))
				return new Answer(400, "1", "null");
		}
		for (Bo stored : store.values()) {
			if (stored.data.equals(bo.data) || stored.sameBuild(bo))
				return new Answer(409, "2", "null");
		}
		bo.id = nextId++;
		bo.timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
		store.put(bo.id, bo);
		JsonObject answer = new JsonObject();
		answer.addProperty("id", bo.id);
		return new Answer(200, "0", encode(answer));
	}

	/** {id: highest id, querycountmax: number of build orders with an id above the request's id}, null if empty */
	private synchronized Answer getNewBoCount(Request request) {
		if (store.isEmpty())
			return new Answer(200, "OK", "null");
		JsonObject answer = new JsonObject();
		answer.addProperty("id", store.lastKey());
		answer.addProperty("querycountmax", store.tailMap(request.id, false).size());
		return new Answer(200, "OK", encode(answer));
	}

	/** stand-in parser: the uploaded file's content if it is a JSON object (a JReplay), else null */
	private Answer parseReplay(String contentType, byte[] body) {
		byte[] file = multipartFile(contentType, body, "uploadedfile");
		if (file != null) {
			try {
				JsonElement replay = JsonParser.parseString(new String(file, StandardCharsets.UTF_8));
				if (replay.isJsonObject())
					return new Answer(200, "OK", encode(replay));
			} catch (RuntimeException e) {
				// not JSON: no replay this stand-in can read
			}
		}
		return new Answer(200, "OK", "null");
	}

	/** content of the form-data part with the given name, or null */
	private static byte[] multipartFile(String contentType, byte[] body, String partName) {
		if (contentType == null)
			return null;
		Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!boundaryMatcher.find())
			return null;
		String delimiter = "--" + boundaryMatcher.group(1);
		// ISO-8859-1 keeps every byte as one char
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"");
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headerStart = start + delimiter.length();
			if (text.startsWith("--", headerStart))
				break;
			int next = text.indexOf("\r\n" + delimiter, headerStart);
			int headerEnd = text.indexOf("\r\n\r\n", headerStart);
			if (next < 0 || headerEnd < 0 || headerEnd > next)
				break;
			Matcher name = namePattern.matcher(text.substring(headerStart, headerEnd));
			if (name.find() && name.group(1).equals(partName))
				return text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			start = next + 2;
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------------------
	// JSON

	/**
	 * Gson text in which strings carry no backslash-quote, backslash, '{' or '}': the app joins the answer's lines
	 * and replaces \" by ", "{ by { and }" by } in the whole text before parsing it.
	 */
	private String encode(Object value) {
		String json = value instanceof JsonElement ? gson.toJson((JsonElement) value) : gson.toJson(value);
		StringBuilder sb = new StringBuilder(json.length());
		boolean inString = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (!inString) {
				if (c == '"')
					inString = true;
				sb.append(c);
			} else if (c == '\\') {
				char escaped = json.charAt(++i);
				if (escaped == '"')
					sb.append("\\u0022");
				else if (escaped == '\\')
					sb.append("\\u005c");
				else
					sb.append(c).append(escaped);
			} else if (c == '"') {
				inString = false;
				sb.append(c);
			} else if (c == '{') {
				sb.append("\\u007b");
			} else if (c == '}') {
				sb.append("\\u007d");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static boolean notEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	private static boolean contains(String s, String lowerCasePart) {
		return s != null && s.toLowerCase(Locale.ROOT).contains(lowerCasePart);
	}

	/** the app's JSearchRequest */
	private static class Request {
		int id;
		String race;
		String versus;
		String constraint;
		int limitOffset;
		int limitPerPage;
		int expansionLevel;
	}

	/** a stored build order: the app's JBuildorder as uploaded, plus id and timestamp */
	private static class Bo {
		int id;
		String title;
		String author;
		String submitter;
		String race;
		List<Versus> versusList = new ArrayList<Versus>();
		int type;
		int expansionLevel;
		String data;
		String deleteKey;
		String timestamp;

		boolean sameBuild(Bo other) {
			if (!race.equalsIgnoreCase(other.race) || !title.equalsIgnoreCase(other.title)
					|| expansionLevel != other.expansionLevel || versusList.size() != other.versusList.size())
				return false;
			if (author == null ? other.author != null : !author.equalsIgnoreCase(other.author))
				return false;
			for (int i = 0; i < versusList.size(); i++) {
				if (!versusList.get(i).versus.equalsIgnoreCase(other.versusList.get(i).versus))
					return false;
			}
			return true;
		}
	}

	private static class Versus {
		String versus;
	}

	private static class Answer {
		final int code;
		final String reason;
		final String contentType;
		final String body;

		Answer(int code, String reason, String body) {
			this(code, reason, "application/json; charset=utf-8", body);
		}

		Answer(int code, String reason, String contentType, String body) {
			this.code = code;
			this.reason = reason;
			this.contentType = contentType;
			this.body = body;
		}
	}
}
