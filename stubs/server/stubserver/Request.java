// Stand-in for the shop's remote server: one request as the app posts it (form, bare JSON or multipart).
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public final class Request {
	/** Host name the app called, and "Controller/action". */
	public final String host, path;
	/** The raw body as UTF-8 text. */
	public final String body;
	/** The inner "data" of the posted {"time", "system", "data"}; a bare JSON body is taken whole. */
	public final JSONObject data;
	/** Uploaded file parts: part name → bytes, and part name → file name. */
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	public final Map<String, String> fileNames = new LinkedHashMap<>();

	Request(String host, String path, String contentType, byte[] raw) throws JSONException {
		this.host = host;
		this.path = path;
		body = new String(raw, StandardCharsets.UTF_8);
		String type = contentType == null ? "" : contentType.toLowerCase();
		String text = type.startsWith("application/json") ? body
				: type.startsWith("multipart/") ? multipart(raw, attr(contentType, "boundary")) : formField("data");
		JSONObject outer = text == null || text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
		Object inner = outer.opt("data");
		// Html5Manager's data may come as a JSON-like text with single quotes
		data = inner instanceof JSONObject ? (JSONObject) inner
				: inner instanceof String && ((String) inner).trim().startsWith("{") ? new JSONObject((String) inner) : outer;
	}

	/** A text of data, trimmed ("" when absent), and a number of data (0 when absent or not a number). */
	public String str(String key) {
		return data.optString(key).trim();
	}

	public int num(String key) {
		return data.optInt(key);
	}

	private String formField(String name) {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** Keeps the file parts and returns the text of the "data" part. */
	private String multipart(byte[] raw, String boundary) {
		String all = new String(raw, StandardCharsets.ISO_8859_1), text = null; // one char per byte
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue; // the preamble and the closing "--"
			}
			String headers = part.substring(0, head), name = attr(headers, "name"), file = attr(headers, "filename");
			byte[] content = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
					.getBytes(StandardCharsets.ISO_8859_1);
			if (file != null) {
				files.put(name, content);
				fileNames.put(name, file);
			} else if ("data".equals(name)) {
				text = new String(content, StandardCharsets.UTF_8);
			}
		}
		return text;
	}

	private static String attr(String header, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"?([^\";\\r\\n]*)\"?").matcher(header);
		return m.find() ? m.group(1) : null;
	}
}
