package com.calriro.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Minimal JSON writer for the stand-in server: maps, collections, strings, numbers, booleans and null (output only). */
final class Json {

	private Json() {
	}

	/** An ordered object from key/value pairs. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		put(sb, o);
		return sb.toString();
	}

	private static void put(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map<?, ?> m) {
			char sep = '{';
			for (Map.Entry<?, ?> e : m.entrySet()) {
				sb.append(sep);
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				put(sb, e.getValue());
				sep = ',';
			}
			sb.append(m.isEmpty() ? "{}" : "}");
		} else if (o instanceof Collection<?> c) {
			char sep = '[';
			for (Object e : c) {
				sb.append(sep);
				put(sb, e);
				sep = ',';
			}
			sb.append(c.isEmpty() ? "[]" : "]");
		} else {
			quote(sb, o.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '"' -> sb.append("\\\"");
			case '\\' -> sb.append("\\\\");
			case '\n' -> sb.append("\\n");
			case '\r' -> sb.append("\\r");
			case '\t' -> sb.append("\\t");
			default -> {
				if (ch < 0x20)
					sb.append(String.format("\\u%04x", (int) ch));
				else
					sb.append(ch);
			}
			}
		}
		sb.append('"');
	}
}
