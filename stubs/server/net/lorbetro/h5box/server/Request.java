package net.lorbetro.h5box.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request to the stand-in back end: its query and form fields. */
public class Request {

	public final String method;
	public final Map<String, String> params = new HashMap<>();
	/** the file fields of a multipart form: field name -> content */
	public final Map<String, byte[]> files = new HashMap<>();

	Request(HttpExchange exchange) throws IOException {
		method = exchange.getRequestMethod();
		parseForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		} else if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
		}
	}

	/** Each part: headers, a blank line, the content, then CRLF "--" boundary. */
	private void parseMultipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headerStart = start + delimiter.length() + 2;
			int next = text.indexOf("\r\n" + delimiter, headerStart);
			int headerEnd = text.indexOf("\r\n\r\n", headerStart);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = text.substring(headerStart, headerEnd);
			String name = attribute(headers, "name");
			byte[] content = text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(headers, "filename") != null) {
				files.put(name, content);
			} else {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next + 2;
		}
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		return i < 0 ? null : headers.substring(i + name.length() + 3, headers.indexOf('"', i + name.length() + 3));
	}

	private void parseForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(key, value);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public String get(String name) {
		return params.get(name);
	}

	public int getInt(String name, int fallback) {
		try {
			return Integer.parseInt(params.get(name));
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
