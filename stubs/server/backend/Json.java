// Stands in for the platform's backend: the small JSON reader and writer its replies and data file use.
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	/** A JSON object with short typed getters. */
	static final class M extends LinkedHashMap<String, Object> {
		String s(String k) {
			return get(k) == null ? null : get(k).toString();
		}

		int i(String k) {
			Object v = get(k);
			return v instanceof Number ? ((Number) v).intValue() : v != null && v.toString().trim().matches("-?\\d{1,9}") ? Integer.parseInt(v.toString().trim()) : 0;
		}

		boolean b(String k) {
			return "true".equals(s(k));
		}

		@SuppressWarnings("unchecked")
		List<M> l(String k) {
			return get(k) instanceof List ? (List<M>) get(k) : new ArrayList<>();
		}

		M m(String k) {
			return get(k) instanceof M ? (M) get(k) : null;
		}

		M with(Object... kv) {
			for (int n = 0; n < kv.length; n += 2) put((String) kv[n], kv[n + 1]);
			return this;
		}

		M and(Map<String, Object> o) {
			putAll(o);
			return this;
		}

		M copy() {
			return new M().and(this);
		}
	}

	static M m(Object... kv) {
		return new M().with(kv);
	}

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.i < text.length()) throw new IllegalArgumentException("bad JSON at " + j.i);
		return v;
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private boolean eat(char c) {
		ws();
		if (i >= s.length() || s.charAt(i) != c) return false;
		i++;
		return true;
	}

	private void need(char c) {
		if (!eat(c)) throw new IllegalArgumentException("bad JSON at " + i);
	}

	private Object value() {
		if (eat('{')) {
			M m = new M();
			if (!eat('}')) {
				do {
					String k = (String) value();
					need(':');
					m.put(k, value());
				} while (eat(','));
				need('}');
			}
			return m;
		}
		if (eat('[')) {
			List<Object> l = new ArrayList<>();
			if (!eat(']')) {
				do l.add(value()); while (eat(','));
				need(']');
			}
			return l;
		}
		if (eat('"')) {
			StringBuilder b = new StringBuilder();
			for (char c; (c = s.charAt(i++)) != '"'; ) {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
						i += 4;
					} else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				}
				b.append(c);
			}
			return b.toString();
		}
		for (String w : new String[] {"true", "false", "null"})
			if (s.startsWith(w, i)) {
				i += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w);
			}
		int b = i;
		while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
		String n = s.substring(b, i);
		if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + i);
		return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
	}

	static String write(Object o) {
		if (o instanceof Map || o instanceof Collection) {
			boolean map = o instanceof Map;
			StringBuilder b = new StringBuilder(map ? "{" : "[");
			for (Object e : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o)
				b.append(b.length() > 1 ? "," : "").append(map ? write(((Map.Entry<?, ?>) e).getKey().toString()) + ":" + write(((Map.Entry<?, ?>) e).getValue()) : write(e));
			return b.append(map ? "}" : "]").toString();
		}
		if (o instanceof Number || o instanceof Boolean || o == null) return String.valueOf(o);
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
